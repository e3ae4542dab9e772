package app.systemupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.AndroidMobiControlService;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/**
 * The server unenrols a fully managed device ("__agentwipe"): the system update policy (install window, freeze
 * period) that the SystemUpdatePolicy section set goes with the agent's wipe (SystemUpdatePolicyCommand's agent-wipe
 * listener), so the device's OS updates are no longer held.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class SystemUpdatePolicyUnenrolTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void anUnenrolledAgentClearsTheSystemUpdatePolicy() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        DevicePolicyManager dpm = (DevicePolicyManager) agent.application().getSystemService(Context.DEVICE_POLICY_SERVICE);
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring SystemUpdatePolicy SystemUpdatePolicy 2\n"
                + "writeprivateprofstring SystemUpdatePolicy StartTime 120\n"
                + "writeprivateprofstring SystemUpdatePolicy EndTime 240\n"
                + "writeprivateprofstring SystemUpdatePolicy UpdateFreezePeriodCount 1\n"
                + "writeprivateprofstring SystemUpdatePolicy UpdateFreezePeriodStartDate0 12-20\n"
                + "writeprivateprofstring SystemUpdatePolicy UpdateFreezePeriodEndDate0 12-31\n"
                + "apply SystemUpdatePolicy"));
        agent.awaitPipeline();
        assertNotNull(dpm.getSystemUpdatePolicy());

        assertEquals(ScriptResult.OK, scripts.execute("__agentwipe"));
        // Android starts the control service with the command the agent sent it.
        ServiceController<AndroidMobiControlService> service = Robolectric.buildService(AndroidMobiControlService.class,
                ServerCheckInTest.nextServiceCommand(agent, "UNENROLL_AGENT")).create().startCommand(0, 1);

        ServerCheckInTest.await(() -> dpm.getSystemUpdatePolicy() == null);
        service.destroy();
    }
}
