package app.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;

import app.catalog.AppCatalogScheduleTest;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.serial.SerialBuffer;
import app.settings.SettingsStorage;
import app.util2.DateUtils2;

import java.util.concurrent.CompletableFuture;

import net.quaritor.comm.CommMsg;
import net.quaritor.comm.DeploymentServerPeer;
import net.quaritor.mobicontrol.AndroidMobiControlService;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.schedule.AlarmScheduler;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * Scheduled data collection on the plain device: the server's DataCollection rule (a schedule
 * stored under its checksum, the rule naming the items) is started by
 * "__reloadcollectionschedules"; each alarm of the schedule collects the item (here the battery
 * temperature, item -1031, in whole degrees) into the agent's store, and the server's statistics
 * request (message 33, type 7) gets the collected records back (type 9) before its answer.
 */
@RunWith(RobolectricTestRunner.class)
public class DataCollectionScheduleTest {
    private static final String ACTION = AlarmScheduler.ACTION_PREFIX + SettingsStorage.class.getCanonicalName() + ".1.-1031";

    @Rule
    public final AgentStart agent = new AgentStart();

    /** The server's side of message 33: the binary type, then the payload (with its length). */
    private static final class ServerBinaryMsg extends CommMsg {
        int type;
        byte[] payload;

        ServerBinaryMsg(int type, byte[] payload) {
            super(33);
            this.type = type;
            this.payload = payload;
        }

        @Override
        protected boolean writeBody(SerialBuffer buffer) throws java.io.IOException {
            buffer.writeCount(type);
            buffer.writeBufferContent(new SerialBuffer(payload));
            return true;
        }

        @Override
        protected boolean readBody(SerialBuffer buffer) throws java.io.IOException {
            type = buffer.readCount();
            payload = buffer.copyBuffer().toByteArray();
            return true;
        }
    }

    private ServerBinaryMsg receive(DeploymentServerPeer server) throws Exception {
        CompletableFuture<ServerBinaryMsg> answer = CompletableFuture.supplyAsync(() -> {
            try {
                return server.receive(33, new ServerBinaryMsg(0, new byte[0]));
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        });
        ServerCheckInTest.await(answer::isDone);
        return answer.get();
    }

    @Test
    public void theScheduledBatteryTemperatureIsCollectedAndSentOnTheServersRequest() throws Exception {
        // the battery at 31.4 degrees
        agent.application().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4100)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 314));
        shadowOf(agent.application()).grantPermissions(agent.application().getPackageName() + ".permission.RECEIVE_ALARMS");

        try (DeploymentServerPeer server = new DeploymentServerPeer()) {
            ServiceController<AndroidMobiControlService> service = ServerCheckInTest.connect(agent, server);

            // rule 1: item -1031 every two seconds for an hour, its schedule under checksum 77
            long now = System.currentTimeMillis();
            ScriptService scripts = agent.get(ScriptService.class);
            assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring DataCollection S77 \""
                    + DateUtils2.toFileTime(now) + "," + DateUtils2.toFileTime(now + 3_600_000L) + ",2\""));
            assertEquals(ScriptResult.OK, scripts.execute(
                    "writeprivateprofstring DataCollection R1 \"ITM=-1031;CS0=77;DEVH=0;DEVL=1\""));
            assertEquals(ScriptResult.OK, scripts.execute("__reloadcollectionschedules"));

            ServerCheckInTest.await(() -> AppCatalogScheduleTest.alarm(agent.application(), ACTION) != null);
            ShadowAlarmManager.ScheduledAlarm alarm = AppCatalogScheduleTest.alarm(agent.application(), ACTION);
            ServerCheckInTest.await(() -> System.currentTimeMillis() > alarm.triggerAtTime);
            agent.application().sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
            ShadowLooper.idleMainLooper();
            DataCollectionController controller = agent.get(DataCollectionController.class);
            ItemRuleKey item = controller.getActiveCollectors().iterator().next();
            ServerCheckInTest.await(() -> !controller.getCollectedData(item).isEmpty());

            ServerBinaryMsg request = new ServerBinaryMsg(7, new byte[0]);
            request.clearRequestFlag(); // neither notification nor response: a request
            server.send(request);

            // the records first: the header (time, size, item, type), then the record (time, value)
            ServerBinaryMsg stats = receive(server);
            assertEquals(9, stats.type);
            SerialBuffer data = new SerialBuffer(stats.payload);
            data.readLong();
            assertEquals(12, data.readCount());
            assertEquals(-1031, data.readCount());
            assertEquals(CollectionType.COLLECTION_TYPE_INT.id(), data.readCount());
            data.setLittleEndian(false);
            data.readLong();
            assertEquals(31, data.readCount());

            ServerBinaryMsg answer = receive(server);
            assertTrue(answer.isResponse());
            assertEquals(7, answer.type);
            service.destroy();
        }
    }
}
