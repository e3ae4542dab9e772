package app.featurecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.UserManager;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.messagebus.MessageBus;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.util2.KeyValueStore;
import net.quaritor.comm.CommInstallStatusMsg;
import net.quaritor.comm.DeploymentServerPeer;
import net.quaritor.comm.handlers.DeviceConfigMessageTest.ServerConfigMsg;
import net.quaritor.mobicontrol.AndroidMobiControlService;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.ds.message.DsMessage;
import net.quaritor.mobicontrol.reporting.FeatureReport;
import net.quaritor.mobicontrol.reporting.FeatureReportService;
import net.quaritor.mobicontrol.start.AgentStart;

import policy.feature.ApplyResult;
import policy.feature.FeatureType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/**
 * A feature control payload that a restart cut short (its report still pending) is applied again by
 * FeatureControlPolicy once the device is back on the server: the server's device configuration
 * makes the agent's start-up "DS ready", the policy walks its feature set (the DeviceFeature section's
 * DisableAirplaneMode becomes the user restriction on this fully managed device, a key that no step claims is
 * reported to the event log as not supported), and the payload's result reaches the server in the install status
 * message (26).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class FeatureControlReapplyTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    /** The result of the next feature control report that reaches the server (26), passing over others. */
    private static int nextResult(DeploymentServerPeer server) throws IOException {
        while (true) {
            for (String text : server.receive(26, new CommInstallStatusMsg(null)).getReportMessages()) {
                KeyValueStore report = new KeyValueStore(text);
                int result = report.getInt("Error", -1);
                if ("apply featurecontrol".equals(report.getString("PayloadCmd"))
                        && (result == ApplyResult.SUCCESS.getCode() || result == ApplyResult.FAILURE.getCode())) {
                    return result;
                }
            }
        }
    }

    @Test
    public void aPayloadLeftPendingByARestartIsAppliedOnceTheServerConfiguresTheDevice() throws Exception {
        UserManager users = (UserManager) agent.application().getSystemService(Context.USER_SERVICE);
        // The event log's notices of the keys this test writes (the start posts others of its own).
        List<String> notices = new CopyOnWriteArrayList<>();
        agent.get(MessageBus.class).subscribe("net.quaritor.mobicontrol.dsNotification.event_log", message -> {
            DsMessage notice = message.getExtras().getObject("message");
            String text = notice == null ? null : notice.getText();
            if (text != null && (text.contains("DisableKies") || text.contains("DisableAirplaneMode"))) {
                notices.add(text);
            }
        });
        // The start's own applies of the stored feature set run first.
        agent.awaitPipeline();
        // DisableKies (Samsung's) is a key that no step of this device claims.
        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute(
                "writeprivateprofstring DeviceFeature DisableAirplaneMode 1\n"
                        + "writeprivateprofstring DeviceFeature DisableKies 1"));
        // What the cut-short apply left: its report stored with no result yet.
        agent.get(FeatureReportService.class).storeReport(FeatureReport.newBuilder(FeatureType.DEVICE_FEATURE_CONTROL)
                .withPayloadIdSource(agent.get(DeviceFeatureStorage.class))
                .withStatus(ApplyResult.UNDEFINED).build());
        assertFalse(users.hasUserRestriction(UserManager.DISALLOW_AIRPLANE_MODE));

        try (DeploymentServerPeer server = new DeploymentServerPeer()) {
            ServiceController<AndroidMobiControlService> service = ServerCheckInTest.connect(agent, server);
            server.send(new ServerConfigMsg(new KeyValueStore()));

            assertEquals(ApplyResult.SUCCESS.getCode(), nextResult(server));
            assertTrue(users.hasUserRestriction(UserManager.DISALLOW_AIRPLANE_MODE));
            assertFalse(agent.get(FeatureReportService.class).hasPending(FeatureType.DEVICE_FEATURE_CONTROL));
            // The key that no step claims is reported as not supported, the applied one is not.
            ServerCheckInTest.await(() -> !notices.isEmpty());
            assertEquals(List.of("DisableKies"), notices);
            service.destroy();
        }
    }

    /** A payload found still re-applying (the re-apply itself was cut short) is reported failed and not applied again. */
    @Test
    public void aPayloadCutShortWhileReapplyingIsReportedFailed() throws Exception {
        UserManager users = (UserManager) agent.application().getSystemService(Context.USER_SERVICE);
        // The start applies the stored feature set itself (post_startup, and the user mode it enters):
        // those applies are queued on the payload pipeline when the start ends and run after it, so the
        // key is written once they are done, or a late one would apply it.
        agent.awaitPipeline();
        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute(
                "writeprivateprofstring DeviceFeature DisableAirplaneMode 1"));
        agent.get(FeatureReportService.class).storeReport(FeatureReport.newBuilder(FeatureType.DEVICE_FEATURE_CONTROL)
                .withPayloadIdSource(agent.get(DeviceFeatureStorage.class))
                .withStatus(ApplyResult.REAPPLYING).build());

        try (DeploymentServerPeer server = new DeploymentServerPeer()) {
            ServiceController<AndroidMobiControlService> service = ServerCheckInTest.connect(agent, server);
            server.send(new ServerConfigMsg(new KeyValueStore()));

            assertEquals(ApplyResult.FAILURE.getCode(), nextResult(server));
            assertFalse(users.hasUserRestriction(UserManager.DISALLOW_AIRPLANE_MODE));
            service.destroy();
        }
    }

    /** The server deleting the section drops its payload's pending report (the section cleaner), so nothing re-applies it. */
    @Test
    public void deletingTheSectionDropsItsPendingReport() throws Exception {
        agent.awaitPipeline();
        ScriptService scripts = agent.get(ScriptService.class);
        FeatureReportService reports = agent.get(FeatureReportService.class);
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring DeviceFeature DisableAirplaneMode 1"));
        reports.storeReport(FeatureReport.newBuilder(FeatureType.DEVICE_FEATURE_CONTROL)
                .withPayloadIdSource(agent.get(DeviceFeatureStorage.class))
                .withStatus(ApplyResult.UNDEFINED).build());
        assertTrue(reports.hasPending(FeatureType.DEVICE_FEATURE_CONTROL));

        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring DeviceFeature"));
        assertFalse(reports.hasPending(FeatureType.DEVICE_FEATURE_CONTROL));
    }
}
