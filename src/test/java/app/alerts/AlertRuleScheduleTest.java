package app.alerts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;

import app.accounts.ConnectionSettings;
import app.catalog.AppCatalogScheduleTest;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsStorage;
import app.util2.DateUtils2;
import app.util2.KeyValueStore;

import net.quaritor.comm.DeploymentServerPeer;
import net.quaritor.mobicontrol.AndroidMobiControlService;
import net.quaritor.mobicontrol.ServerCheckInTest;
import comm.messages.NotifyMessage;
import comm.messages.NotifyType;
import net.quaritor.mobicontrol.schedule.AlarmScheduler;
import net.quaritor.mobicontrol.start.AgentStart;

import comm.messages.LogEventType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * An alert rule on the plain device: the server's Alert rule (its schedule stored under the rule's
 * AS index, its condition on an alert item) is started by "__reloadalertschedules"; at the
 * schedule's alarm the rule reads the item (here -30, whether the device is charging), and a
 * condition that matches reaches the server as an alert notification (message 32) with the rule,
 * its sequence and the item's value.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertRuleScheduleTest {
    private static final String ACTION = AlarmScheduler.ACTION_PREFIX + SettingsStorage.class.getCanonicalName() + ".3.0";

    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void aMatchingConditionReachesTheServerAsAnAlert() throws Exception {
        agent.application().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        shadowOf(agent.application()).grantPermissions(agent.application().getPackageName() + ".permission.RECEIVE_ALARMS");

        try (DeploymentServerPeer server = new DeploymentServerPeer()) {
            ServiceController<AndroidMobiControlService> service = ServerCheckInTest.connect(agent, server);
            // the id an enrolled device keeps; the alert goes out under it
            agent.get(ConnectionSettings.class).setDeviceId("device-7");

            // rule 3 (sequence 9): "charging equals 1", every two seconds for an hour, its schedule at index 5
            long now = System.currentTimeMillis();
            ScriptService scripts = agent.get(ScriptService.class);
            assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring Alert S5 \""
                    + DateUtils2.toFileTime(now) + "," + DateUtils2.toFileTime(now + 3_600_000L) + ",2\""));
            assertEquals(ScriptResult.OK, scripts.execute(
                    "writeprivateprofstring Alert R3 \"SEQ=9;AS=5;DEF=`ID1=-30;OPR1=1;VAL1=1`\""));
            assertEquals(ScriptResult.OK, scripts.execute("__reloadalertschedules"));

            ServerCheckInTest.await(() -> AppCatalogScheduleTest.alarm(agent.application(), ACTION) != null);
            ShadowAlarmManager.ScheduledAlarm alarm = AppCatalogScheduleTest.alarm(agent.application(), ACTION);
            ServerCheckInTest.await(() -> System.currentTimeMillis() > alarm.triggerAtTime);
            agent.application().sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
            ShadowLooper.idleMainLooper();

            NotifyMessage notify;
            do {
                notify = server.receive(32, new NotifyMessage(null, null, LogEventType.CUSTOM_MESSAGE));
            } while (notify.getType() != NotifyType.ALERT);
            KeyValueStore alert = notify.getDestination();
            assertEquals("3", alert.getString("RID"));
            assertEquals("9", alert.getString("SEQ"));
            assertEquals("-30", alert.getString("I0"));
            assertEquals("1", alert.getString("V0"));
            service.destroy();
        }
    }
}
