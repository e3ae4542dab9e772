package net.quaritor.mobicontrol.settingscontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.os.Process;
import android.provider.Settings;

import app.messagebus.MessageBus;
import app.pending.PendingActionManager;
import app.pending.PendingActionType;
import app.script.ScriptResult;
import app.script.ScriptService;
import comm.messages.LogEventType;
import ds.message.EventLogMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.quaritor.mobicontrol.common.kickoff.services.CompanionEnrollmentTest;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A system setting from a server script by the companion agent
 * (writesecuresetting -sys, the settings manager of API 23+ without device policy): while the
 * agent may not write settings (the write-settings app op), the command fails, writes nothing,
 * tells the server and asks the user, by a pending action, to let the agent write settings; once
 * the user has allowed it, the same command writes the setting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CompanionEnrollmentTest.CompanionApplication.class)
public class WriteSystemSettingPermissionTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void aSystemSettingWithoutWriteSettingsAsksTheUserAndIsWrittenOnceAllowed() throws Exception {
        AppOpsManager appOps = agent.application().getSystemService(AppOpsManager.class);
        String agentPackage = agent.application().getPackageName();
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), agentPackage, AppOpsManager.MODE_ERRORED);
        List<EventLogMessage> events = new CopyOnWriteArrayList<>();
        agent.get(MessageBus.class).subscribe("net.quaritor.mobicontrol.dsNotification.event_log",
                message -> events.add(message.getExtras().<EventLogMessage>getObject("message")));
        ScriptService scripts = agent.get(ScriptService.class);
        String refused = agent.application().getString(R.string.write_settings_permission_not_present);

        assertEquals(ScriptResult.FAILED, scripts.execute("writesecuresetting -sys screen_off_timeout 45000"));
        assertNotEquals("45000", Settings.System.getString(agent.application().getContentResolver(), "screen_off_timeout"));
        ServerCheckInTest.await(() -> events.stream().anyMatch(e -> e.getMcEventType() == LogEventType.DEVICE_ERROR
                && refused.equals(e.getText())));
        assertTrue(agent.get(PendingActionManager.class).hasActionsOfType(PendingActionType.WRITE_SETTINGS_PERMISSION_GRANT));

        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), agentPackage, AppOpsManager.MODE_ALLOWED);
        assertEquals(ScriptResult.OK, scripts.execute("writesecuresetting -sys screen_off_timeout 45000"));
        assertEquals("45000", Settings.System.getString(agent.application().getContentResolver(), "screen_off_timeout"));
    }
}
