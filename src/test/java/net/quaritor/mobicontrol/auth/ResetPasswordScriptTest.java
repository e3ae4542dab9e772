package net.quaritor.mobicontrol.auth;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import app.messagebus.MessageBus;
import app.script.ScriptResult;
import ds.message.EventLogMessage;
import ds.message.LogLevel;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import execution.Pipeline;
import org.robolectric.shadows.ShadowLooper;
import app.script.ScriptService;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The passcode module of a fully managed device (AfwManagedDevicePassCodeModule): the server's
 * "resetpassword" script command sets the device password through the reset token (the server's event log
 * says the password was reset), "unlock" clears it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class ResetPasswordScriptTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void resetPasswordAndUnlockSetTheDevicePassword() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        DevicePolicyManager dpm = (DevicePolicyManager) agent.application().getSystemService(Context.DEVICE_POLICY_SERVICE);
        List<EventLogMessage> resets = new CopyOnWriteArrayList<>();
        agent.get(MessageBus.class).subscribe("net.quaritor.mobicontrol.dsNotification.event_log", m -> {
            EventLogMessage entry = m.getExtras().getObject("message");
            if (String.valueOf(entry.getText()).startsWith("Password")) {
                resets.add(entry);
            }
        });

        // The agent holds a password reset token from the start; the reset runs on the payload pipeline.
        assertEquals(ScriptResult.OK, scripts.execute("resetpassword 1234abcd"));
        awaitPipeline();
        assertEquals("1234abcd", shadowOf(dpm).getLastSetPassword());
        for (int i = 0; i < 400 && resets.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals("Password was reset", resets.get(0).getText());
        assertEquals(LogLevel.INFO, resets.get(0).getLogLevel());

        // "unlock" is the same command without a password: on a device without encryption it clears it.
        assertEquals(ScriptResult.OK, scripts.execute("unlock"));
        awaitPipeline();
        assertEquals("", shadowOf(dpm).getLastSetPassword());
    }

    private void awaitPipeline() throws InterruptedException {
        Pipeline pipeline = agent.get(Pipeline.class);
        for (int i = 0; i < 400 && !pipeline.isIdle(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }
}
