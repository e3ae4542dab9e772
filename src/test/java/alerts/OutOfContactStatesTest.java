package alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.accounts.ConnectionSettings;
import app.catalog.AppCatalogScheduleTest;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import app.util2.KeyValueStore;

import android.content.Intent;

import comm.messages.DsNotification;
import comm.messages.DsNotificationStore;
import comm.messages.NotifyMessage;
import comm.messages.NotifyType;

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
 * apply states with an out-of-contact state (the States section's TYPE 2, PERIOD in seconds): while
 * the agent is connected to its server the state is inactive, and the server is told so; once the
 * connection is lost, the state turns active when the agent has been out of contact for the
 * state's period (an alarm).
 */
@RunWith(RobolectricTestRunner.class)
public class OutOfContactStatesTest {
    private static final String STATE_ID = "unreachable";

    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theStateTurnsActiveOnceTheAgentHasBeenOutOfContactForItsPeriod() throws Exception {
        storeOutOfContactState();
        StatesStatusStorage statuses = agent.get(StatesStatusStorage.class);
        String action = AlarmScheduler.ACTION_PREFIX + STATE_ID;
        try (DeploymentServerPeer server = new DeploymentServerPeer()) {
            ServiceController<AndroidMobiControlService> service = ServerCheckInTest.connect(agent, server);

            // in contact: inactive, and no alarm
            assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("apply states"));
            ServerCheckInTest.await(() -> statuses.getStatus(STATE_ID) == StateStatus.INACTIVE);
            assertNull(AppCatalogScheduleTest.alarm(agent.application(), action));
            // and the server is told the state's status
            NotifyMessage notify;
            do {
                notify = server.receive(32, new NotifyMessage("", new KeyValueStore(), NotifyType.EVENT_LOG));
            } while (notify.getType() != NotifyType.STATE_STATUS_CHANGE);
            KeyValueStore reported = new KeyValueStore(notify.getDestination().getString("0"));
            assertEquals(STATE_ID, reported.getString("ID"));
            assertEquals(String.valueOf(StateStatus.INACTIVE.getCode()), reported.getString("Status"));

            // the server goes away: the state's alarm is set for its period (600 s), the state still inactive
            server.close();
            ServerCheckInTest.await(() -> {
                ShadowAlarmManager.ScheduledAlarm set = AppCatalogScheduleTest.alarm(agent.application(), action);
                return set != null && Math.abs(set.triggerAtTime - System.currentTimeMillis() - 600_000) < 10_000;
            });
            assertEquals(StateStatus.INACTIVE, statuses.getStatus(STATE_ID));

            // the period has passed out of contact: active
            ShadowAlarmManager.ScheduledAlarm alarm = AppCatalogScheduleTest.alarm(agent.application(), action);
            agent.application().sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
            ShadowLooper.idleMainLooper();
            ServerCheckInTest.await(() -> statuses.getStatus(STATE_ID) == StateStatus.ACTIVE);
            service.destroy();
        }
    }

    @Test
    public void anAlarmOfAStateTheServerRemovedIsCancelled() throws Exception {
        SettingsStorage settings = storeOutOfContactState();
        StatesStatusStorage statuses = agent.get(StatesStatusStorage.class);
        String action = AlarmScheduler.ACTION_PREFIX + STATE_ID;
        try (DeploymentServerPeer server = new DeploymentServerPeer()) {
            ServiceController<AndroidMobiControlService> service = ServerCheckInTest.connect(agent, server);
            assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("apply states"));
            ServerCheckInTest.await(() -> statuses.getStatus(STATE_ID) == StateStatus.INACTIVE);
            // out of contact: the state's alarm is set
            server.close();
            ServerCheckInTest.await(() -> AppCatalogScheduleTest.alarm(agent.application(), action) != null);
            Intent fire = shadowOf(AppCatalogScheduleTest.alarm(agent.application(), action).operation).getSavedIntent();

            // the server's new configuration has no states: the removed state's alarm goes with it
            settings.deleteSection("States");
            assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("apply states"));
            ServerCheckInTest.await(() -> AppCatalogScheduleTest.alarm(agent.application(), action) == null
                    && shadowOf(agent.application()).getReceiversForIntent(fire).isEmpty());

            // its broadcast, come anyway, marks nothing active and tells the server nothing
            agent.application().sendBroadcast(fire);
            ShadowLooper.idleMainLooper();
            assertNull(statuses.getStatus(STATE_ID));
            for (DsNotification notification : agent.get(DsNotificationStore.class).getAll()) {
                assertTrue(notification.getNotifyType() != NotifyType.STATE_STATUS_CHANGE
                        || !new KeyValueStore(notification.getConfig().getString("0")).getString("ID").equals(STATE_ID));
            }
            service.destroy();
        }
    }

    /** The server's out-of-contact state (type 2) of 600 s, stored on an agent that has its device id and may take alarms. */
    private SettingsStorage storeOutOfContactState() {
        shadowOf(agent.application()).grantPermissions(agent.application().getPackageName() + ".permission.RECEIVE_ALARMS");
        KeyValueStore state = new KeyValueStore();
        state.putString("ID", STATE_ID);
        state.putString("TYPE", "2");
        state.putString("PERIOD", "600");
        SettingsStorage settings = agent.get(SettingsStorage.class);
        settings.setValue(SettingsKey.of("States", "State1"), StorageValue.of(state.serialize()));
        agent.get(ConnectionSettings.class).setDeviceId("AND-0042");
        return settings;
    }
}
