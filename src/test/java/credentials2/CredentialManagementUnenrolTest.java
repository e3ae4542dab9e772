package credentials2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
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
 * The server unenrols an Android 14 device owner ("__agentwipe"): the credential manager policy that the
 * CredentialManagement section set goes with the agent's wipe (CredentialManagementController's agent-wipe listener),
 * and so does the section.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class, shadows = CredentialPolicyShadow.class)
public class CredentialManagementUnenrolTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void anUnenrolledAgentClearsTheCredentialManagerPolicy() throws Exception {
        DevicePolicyManager dpm = (DevicePolicyManager) agent.application().getSystemService(Context.DEVICE_POLICY_SERVICE);
        SettingsStorage settings = agent.get(SettingsStorage.class);
        settings.putValue(CredentialManagerStorage.getTypeKey(), StorageValue.of(1));
        settings.putValue(CredentialManagerStorage.getAppsKey(), StorageValue.of("com.example.passwords"));
        ScriptService scripts = agent.get(ScriptService.class);
        assertEquals(ScriptResult.OK, scripts.execute("apply CredentialManagement"));
        agent.awaitPipeline();
        assertNotNull(dpm.getCredentialManagerPolicy());

        assertEquals(ScriptResult.OK, scripts.execute("__agentwipe"));
        // Android starts the control service with the command the agent sent it.
        ServiceController<AndroidMobiControlService> service = Robolectric.buildService(AndroidMobiControlService.class,
                ServerCheckInTest.nextServiceCommand(agent, "UNENROLL_AGENT")).create().startCommand(0, 1);

        ServerCheckInTest.await(() -> dpm.getCredentialManagerPolicy() == null
                && settings.getValue(CredentialManagerStorage.getTypeKey()).isNull());
        service.destroy();
    }
}
