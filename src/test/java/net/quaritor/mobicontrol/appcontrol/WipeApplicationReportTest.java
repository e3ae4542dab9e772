package net.quaritor.mobicontrol.appcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.script.ScriptResult;
import app.script.ScriptService;

import comm.messages.InstallStatusMsg;

import net.quaritor.comm.DeploymentServerPeer;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * "wipeapplication -notify PKG..." on the plain device, which can't clear another app's data
 * (WipeApplicationUnsupportedCommand): the command runs, and the server hears that each app's data
 * was not cleared; without a package the command fails.
 */
@RunWith(RobolectricTestRunner.class)
public class WipeApplicationReportTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theServerHearsThatNoAppDataWasCleared() throws Exception {
        try (DeploymentServerPeer server = new DeploymentServerPeer()) {
            org.robolectric.android.controller.ServiceController<?> service = ServerCheckInTest.connect(agent, server);
            ScriptService scripts = agent.get(ScriptService.class);

            assertEquals(ScriptResult.FAILED, scripts.execute("wipeapplication -notify"));
            assertEquals(ScriptResult.OK, scripts.execute("wipeapplication -notify com.example.one com.example.two"));
            String report = server.receive(26, new InstallStatusMsg(26)).toString();
            // status 0: not cleared (1 is done, as for the passcode reset's report)
            assertTrue(report, report.contains("ClrAppName=\"com.example.one\";ClrAppStatus=0;"));
            assertTrue(report, report.contains("ClrAppName=\"com.example.two\";ClrAppStatus=0;"));
            service.destroy();
        }
    }
}
