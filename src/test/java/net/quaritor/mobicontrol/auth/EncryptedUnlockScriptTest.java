package net.quaritor.mobicontrol.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import app.messagebus.MessageBus;
import app.script.ScriptResult;
import app.script.ScriptService;
import comm.messages.InstallStatusMsg;
import ds.message.EventLogMessage;
import ds.message.LogLevel;
import net.quaritor.comm.DeploymentServerPeer;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/**
 * The server's "-notify" on resetpassword and unlock on a fully managed Samsung device (ResetPasswordCommand,
 * ResetPasswordStatusReporter): a reset tells the server the passcode is on; once the storage
 * encryption policy is on, "unlock" is refused (the password stays, the server's event log gets the
 * warning and the server hears the passcode was not cleared), and "unlock -f" clears it all the same.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class EncryptedUnlockScriptTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void anEncryptedDeviceIsUnlockedOnlyByForce() throws Exception {
        // a Samsung device owner: its encryption module takes the server's storage encryption policy
        ShadowBuild.setManufacturer("samsung");
        try (DeploymentServerPeer server = new DeploymentServerPeer()) {
            org.robolectric.android.controller.ServiceController<?> service = ServerCheckInTest.connect(agent, server);
            ScriptService scripts = agent.get(ScriptService.class);
            DevicePolicyManager dpm = (DevicePolicyManager) agent.application().getSystemService(Context.DEVICE_POLICY_SERVICE);
            List<EventLogMessage> refusals = new CopyOnWriteArrayList<>();
            agent.get(MessageBus.class).subscribe("net.quaritor.mobicontrol.dsNotification.event_log", m -> {
                EventLogMessage entry = m.getExtras().getObject("message");
                if (String.valueOf(entry.getText()).startsWith("Unlock")) {
                    refusals.add(entry);
                }
            });

            assertEquals(ScriptResult.OK, scripts.execute("resetpassword 1234abcd -notify"));
            String report = server.receive(26, new InstallStatusMsg(26)).toString();
            assertTrue(report, report.contains("ClrPasscodeStatus=1;"));
            assertEquals("1234abcd", shadowOf(dpm).getLastSetPassword());

            // the server's storage encryption policy: the internal storage is to be encrypted
            assertEquals(ScriptResult.OK, scripts.execute("__setencryption 1 0"));
            assertEquals(ScriptResult.FAILED, scripts.execute("unlock -notify"));
            report = server.receive(26, new InstallStatusMsg(26)).toString();
            assertTrue(report, report.contains("ClrPasscodeStatus=0;"));
            ServerCheckInTest.await(() -> !refusals.isEmpty());
            assertEquals("Unlock is not allowed while the device is encrypted", refusals.get(0).getText());
            assertEquals(LogLevel.WARN, refusals.get(0).getLogLevel());
            assertEquals("1234abcd", shadowOf(dpm).getLastSetPassword());

            assertEquals(ScriptResult.OK, scripts.execute("unlock -f"));
            ServerCheckInTest.await(() -> "".equals(shadowOf(dpm).getLastSetPassword()));
            service.destroy();
        }
    }
}
