package net.quaritor.mobicontrol.reporting;

import static org.junit.Assert.assertEquals;

import app.messagebus.MessageBus;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.util2.KeyValueStore;
import comm.messages.LogEventType;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.quaritor.comm.CommInstallStatusMsg;
import net.quaritor.comm.DeploymentServerPeer;
import net.quaritor.mobicontrol.AndroidMobiControlService;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.ds.message.DsMessage;
import net.quaritor.mobicontrol.start.AgentStart;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import policy.feature.ApplyResult;
import policy.feature.FeatureReportDescriptor;
import policy.feature.ReportStatus;

/**
 * The server's "apply" lines with the report they carry (after "-report"): a section that no feature of this device
 * takes fails, the server's event log hears that the feature is not supported, and the report is kept under the
 * server's payload id and type, not yet applied; an applied section's status reaches the server under the payload id
 * and with the extra values of the server's report, not the stored payload's.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplyServerReportTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void anUnsupportedSectionIsReportedAndItsReportKept() throws Exception {
        List<String> notSupported = new CopyOnWriteArrayList<>();
        agent.get(MessageBus.class).subscribe("net.quaritor.mobicontrol.dsNotification.event_log", message -> {
            DsMessage notice = message.getExtras().getObject("message");
            if (notice != null && notice.getMcEventType() == LogEventType.FEATURE_NOT_SUPPORTED) {
                notSupported.add(notice.getText());
            }
        });
        FeatureReportDao reports = agent.get(FeatureReportDao.class);
        int before = reports.getAll().size();

        assertEquals(ScriptResult.FAILED, agent.get(ScriptService.class)
                .execute("apply HoloDeck -report \"PayloadId=pl-7;PayloadTypeId=977\""));

        ServerCheckInTest.await(() -> notSupported.contains("HoloDeck"));
        List<FeatureReportDescriptor> all = reports.getAll();
        assertEquals(all.toString(), before + 1, all.size());
        FeatureReportDescriptor kept = all.stream().filter(r -> r.getPayloadTypeId() == 977).findFirst().get();
        assertEquals("pl-7", kept.getPayloadId());
        assertEquals(ApplyResult.UNDEFINED, kept.getFeatureStatus());
        assertEquals(ReportStatus.PENDING, kept.getReportStatus());
    }

    @Test
    @Config(application = AfwDeviceOwnerApplication.class)
    public void anAppliedSectionIsReportedUnderTheServersReport() throws Exception {
        try (DeploymentServerPeer server = new DeploymentServerPeer()) {
            ServiceController<AndroidMobiControlService> service = ServerCheckInTest.connect(agent, server);

            assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("writeprivateprofstring FRP Disabled 1\n"
                    + "apply FRP -report \"PayloadId=srv-1;Profile=Base\""));
            CommInstallStatusMsg status = server.receive(26, new CommInstallStatusMsg(null));
            List<String> sent = status.getReportMessages();
            assertEquals(sent.toString(), 1, sent.size());
            KeyValueStore report = new KeyValueStore(sent.get(0));
            assertEquals("srv-1", report.getString("PayloadId"));
            assertEquals("Base", report.getString("Profile"));
            assertEquals("apply FRP", report.getString("PayloadCmd"));
            assertEquals(ApplyResult.SUCCESS.getCode(), report.getInt("Error", -1));
            service.destroy();
        }
    }
}
