package net.quaritor.mobicontrol.reporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import app.script.ScriptResult;
import app.util2.KeyValueStore;
import app.script.ScriptService;
import net.quaritor.comm.CommInstallStatusMsg;
import net.quaritor.comm.DeploymentServerPeer;
import net.quaritor.mobicontrol.AndroidMobiControlService;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import policy.feature.ApplyResult;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/**
 * Payload reporting: on a connected device owner, the server's script runs "apply FRP", and the payload's result
 * reaches the server in the install status message (26) under the device id; a report that went out is not kept.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class FeatureReportToServerTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void anAppliedPayloadIsReportedToTheServer() throws Exception {
        try (DeploymentServerPeer server = new DeploymentServerPeer()) {
            ServiceController<AndroidMobiControlService> service = ServerCheckInTest.connect(agent, server);

            assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute(
                    "writeprivateprofstring FRP Disabled 1\napply FRP"));
            CommInstallStatusMsg status = server.receive(26, new CommInstallStatusMsg(null));
            List<String> reports = status.getReportMessages();
            assertEquals(reports.toString(), 1, reports.size());
            KeyValueStore report = new KeyValueStore(reports.get(0));
            assertEquals("apply FRP", report.getString("PayloadCmd"));
            assertEquals(456, report.getInt("PayloadType", 0));
            assertEquals(ApplyResult.SUCCESS.getCode(), report.getInt("Error", -1));
            assertTrue(agent.get(FeatureReportDao.class).getPendingBatch().isEmpty());
            service.destroy();
        }
    }
}
