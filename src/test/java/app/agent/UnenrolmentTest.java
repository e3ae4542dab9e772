package app.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.accounts.ConnectionSettings;
import app.accounts.DeployServerManager;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import net.quaritor.mobicontrol.AndroidMobiControlService;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The server unenrols the agent ("__agentwipe", then the control service's unenrolment): the agent's enrolment
 * (EnrollmentManager on the wipe) forgets the deployment server, the device's name and that the server configured
 * it, so the agent counts as not enrolled and has no server to connect to.
 */
@RunWith(RobolectricTestRunner.class)
public class UnenrolmentTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theUnenroledAgentForgetsItsServerNameAndConfiguration() throws Exception {
        SettingsStorage settings = agent.get(SettingsStorage.class);
        EnrollmentManager enrollment = agent.get(EnrollmentManager.class);
        settings.setValue(DeployServerManager.deployKeyAt(1), StorageValue.of("ds.example.invalid:5494"));
        agent.get(ConnectionSettings.class).setDeviceName("Shelf 12");
        enrollment.setConfigReceived(true);
        assertTrue(enrollment.isConfigured());
        assertTrue(enrollment.isConfigReady());

        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("__agentwipe"));
        // Android starts the control service with the command the agent sent it.
        Robolectric.buildService(AndroidMobiControlService.class,
                ServerCheckInTest.nextServiceCommand(agent, "UNENROLL_AGENT")).create().startCommand(0, 1);

        // the wipe runs on the control service's thread: wait for its whole result
        ServerCheckInTest.await(() -> !enrollment.isConfigured() && !enrollment.isConfigReady()
                && settings.getValue(DeployServerManager.deployKeyAt(1)).isNull()
                && settings.getValue(SettingsKey.of("Device", "DeviceName")).isNull());
    }
}
