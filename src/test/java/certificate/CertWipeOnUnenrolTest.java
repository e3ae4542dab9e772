package certificate;

import static org.junit.Assert.assertEquals;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import app.script.ScriptResult;
import app.script.ScriptService;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import net.quaritor.mobicontrol.AndroidMobiControlService;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.admin.DeviceAdminAdapter;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/**
 * The server unenrols an Android Enterprise device owner ("__agentwipe"): the CA certificate that "certimport" put
 * into the device's CA store goes with the agent's wipe (the installer's agent-wipe listener).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class, shadows = CaCertStoreShadow.class)
public class CertWipeOnUnenrolTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void anUnenrolledAgentRemovesTheCertificatesItInstalled() throws Exception {
        File file = new File(agent.application().getFilesDir(), "root.cer");
        Files.write(file.toPath(), Base64.getDecoder().decode(CertImportTest.CA));
        ScriptService scripts = agent.get(ScriptService.class);
        DevicePolicyManager dpm = (DevicePolicyManager) agent.application().getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(agent.application(), DeviceAdminAdapter.class);
        assertEquals(ScriptResult.OK, scripts.execute("certimport -cert \"" + file.getPath() + "\" -ctype cert"));
        agent.awaitPipeline();
        assertEquals(1, dpm.getInstalledCaCerts(admin).size());

        assertEquals(ScriptResult.OK, scripts.execute("__agentwipe"));
        // Android starts the control service with the command the agent sent it.
        ServiceController<AndroidMobiControlService> service = Robolectric.buildService(AndroidMobiControlService.class,
                ServerCheckInTest.nextServiceCommand(agent, "UNENROLL_AGENT")).create().startCommand(0, 1);

        ServerCheckInTest.await(() -> dpm.getInstalledCaCerts(admin).isEmpty());
        service.destroy();
    }
}
