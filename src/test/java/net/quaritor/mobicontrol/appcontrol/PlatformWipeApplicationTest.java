package net.quaritor.mobicontrol.appcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.script.ScriptResult;
import app.script.ScriptService;
import app.tethering.AllTetheringRestrictionTest;

import comm.messages.InstallStatusMsg;

import java.util.Collections;

import net.quaritor.comm.DeploymentServerPeer;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * "wipeapplication -notify PKG..." on the platform-signed agent (PlusApplicationControlModule's
 * WipeApplicationCommand, the data wipe through the activity manager): an app's data is cleared,
 * the agent's own and an authenticator's are not, and the server hears each app's status; the
 * flag is taken in any letter case, and without a package the command fails.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AllTetheringRestrictionTest.PlatformSignedAgent.class)
public class PlatformWipeApplicationTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void anAppsDataIsClearedAndReported() throws Exception {
        try (DeploymentServerPeer server = new DeploymentServerPeer()) {
            org.robolectric.android.controller.ServiceController<?> service = ServerCheckInTest.connect(agent, server);
            ScriptService scripts = agent.get(ScriptService.class);
            String own = agent.application().getPackageName();

            assertEquals(ScriptResult.FAILED, scripts.execute("wipeapplication -notify"));
            assertEquals(ScriptResult.OK,
                    scripts.execute("wipeapplication -NOTIFY com.example.one com.azure.authenticator " + own));
            assertEquals(Collections.singletonList("com.example.one"),
                    ((ShadowApplicationPackageManager) shadowOf(agent.application().getPackageManager()))
                            .getClearedApplicationUserDataPackages());
            String report = server.receive(26, new InstallStatusMsg(26)).toString();
            // status 1: cleared, 0: not cleared
            assertTrue(report, report.contains("ClrAppName=\"com.example.one\";ClrAppStatus=1;"));
            assertTrue(report, report.contains("ClrAppName=\"com.azure.authenticator\";ClrAppStatus=0;"));
            assertTrue(report, report.contains("ClrAppName=\"" + own + "\";ClrAppStatus=0;"));
            service.destroy();
        }
    }
}
