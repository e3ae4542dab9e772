package app.featurecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.os.UserManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.accounts.ConnectionSettings;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.tethering.AllTetheringRestrictionTest;
import app.serial.SerialBuffer;
import app.util2.KeyValueStore;
import comm.messages.LogEventType;
import comm.messages.NotifyMessage;
import comm.messages.SignatureVerifier;
import net.quaritor.comm.CommMuxPassthroughMsg;
import net.quaritor.comm.CommInstallStatusMsg;
import net.quaritor.comm.DeploymentServerPeer;
import net.quaritor.mobicontrol.AndroidMobiControlService;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.start.AgentStart;

import policy.feature.ApplyResult;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/**
 * "apply featurecontrol" on a plain device whose agent is platform-signed (the generic feature control
 * module, FeatureControlModule): the server's script writes the DeviceFeature section and applies it;
 * the camera is disabled through the device policy manager and installs from unknown sources through the
 * user restriction, a key that no step of this device serves reaches the server's event log as not
 * supported (32), and the payload's result reaches the server (26).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AllTetheringRestrictionTest.PlatformSignedAgent.class)
public class FeatureControlApplyTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    /**
     * Reads what the agent sends, in whichever order, until the event log's "not supported" notice
     * (32) of DisableKies and the feature control payload's report (26) came; the event log's "not
     * supported" texts go into notices, the report's result is returned.
     */
    private static int receiveUntilReported(DeploymentServerPeer server, List<String> notices) throws IOException {
        Integer result = null;
        while (!notices.contains("DisableKies") || result == null) {
            SerialBuffer frame = server.receiveFrame();
            CommMuxPassthroughMsg header = new CommMuxPassthroughMsg();
            assertTrue(header.readBody(frame));
            frame.rewind();
            if (header.getMsgType() == 32) {
                NotifyMessage message = new NotifyMessage(null, null, LogEventType.CUSTOM_MESSAGE);
                assertTrue(message.deserialize(frame, SignatureVerifier.DEFAULT));
                if (message.getDestination().getInt("event", 0) == LogEventType.FEATURE_NOT_SUPPORTED.toInt()) {
                    notices.add(message.getDestination().getString("log"));
                }
            } else if (header.getMsgType() == 26) {
                CommInstallStatusMsg status = new CommInstallStatusMsg(null);
                assertTrue(status.deserialize(frame, SignatureVerifier.DEFAULT));
                for (String text : status.getReportMessages()) {
                    KeyValueStore report = new KeyValueStore(text);
                    if ("apply featurecontrol".equals(report.getString("PayloadCmd"))) {
                        result = report.getInt("Error", -1);
                    }
                }
            }
        }
        return result;
    }

    @Test
    public void theServersSectionIsAppliedAndAKeyNoStepServesIsReportedNotSupported() throws Exception {
        DevicePolicyManager dpm = (DevicePolicyManager) agent.application().getSystemService(Context.DEVICE_POLICY_SERVICE);
        UserManager users = (UserManager) agent.application().getSystemService(Context.USER_SERVICE);
        // the agent is the device admin, as an enrolled agent is (the camera policy is an admin's)
        agent.enableAdmin();
        agent.awaitPipeline();
        try (DeploymentServerPeer server = new DeploymentServerPeer()) {
            ServiceController<AndroidMobiControlService> service = ServerCheckInTest.connect(agent, server);
            // the id an enrolled device keeps; the event log's notices go out under it
            agent.get(ConnectionSettings.class).setDeviceId("device-7");

            // DisableKies (Samsung's) is a key that no step of this device serves.
            assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute(
                    "writeprivateprofstring DeviceFeature DisableCamera 1\n"
                            + "writeprivateprofstring DeviceFeature DisableUnknownSources 1\n"
                            + "writeprivateprofstring DeviceFeature DisableKies 1\n"
                            + "apply featurecontrol"));

            List<String> notices = new ArrayList<>();
            assertEquals(ApplyResult.SUCCESS.getCode(), receiveUntilReported(server, notices));
            // the keys that steps serve are not among the notices
            assertFalse(notices.toString(), notices.stream().anyMatch(
                    text -> text.contains("DisableCamera") || text.contains("DisableUnknownSources")));
            assertTrue(dpm.getCameraDisabled(null));
            assertTrue(users.hasUserRestriction(UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES));
            service.destroy();
        }
    }
}
