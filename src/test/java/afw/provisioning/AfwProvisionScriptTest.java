package afw.provisioning;

import static org.junit.Assert.assertEquals;

import android.content.pm.ApplicationInfo;
import android.provider.Settings;

import app.prefs.AfwPreferences;
import app.prefs.ProvisionStage;
import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The server's afw_provision command on an Android Enterprise device owner: it marks the managed
 * device's provisioning completed (over a stage a failed attempt left) and, on a debuggable agent,
 * turns adb on.
 */
@RunWith(RobolectricTestRunner.class)
public class AfwProvisionScriptTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    @Config(application = AfwDeviceOwnerApplication.class)
    public void completesTheDeviceOwnersProvisioning() {
        ScriptService scripts = agent.get(ScriptService.class);
        AfwPreferences provisioning = agent.get(AfwPreferences.class);
        provisioning.setProvisionStage(ProvisionStage.FAILED_PROVISION);
        agent.application().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        Settings.Global.putInt(agent.application().getContentResolver(), Settings.Global.ADB_ENABLED, 0);

        assertEquals(ScriptResult.OK, scripts.execute("afw_provision"));
        assertEquals(ProvisionStage.COMPLETED_PROVISION, provisioning.getProvisionState());
        assertEquals(1, Settings.Global.getInt(agent.application().getContentResolver(), Settings.Global.ADB_ENABLED, 0));
    }
}
