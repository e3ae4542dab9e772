package allowedapps;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.content.pm.PackageManager;

import app.script.ScriptResult;
import app.script.ScriptService;

import net.quaritor.mobicontrol.apiservice.DefaultApiService;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * "apply apiservice" turns on the agent's API service for the allowed apps; "apply apiservice wipe"
 * turns it off again; another argument changes nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiServiceApplyTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void applyTurnsTheApiServiceOnAndWipeTurnsItOff() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        PackageManager packageManager = agent.application().getPackageManager();
        ComponentName service = new ComponentName(agent.application(), DefaultApiService.class);

        assertEquals(ScriptResult.OK, scripts.execute("apply apiservice"));
        agent.awaitPipeline();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, packageManager.getComponentEnabledSetting(service));

        assertEquals(ScriptResult.FAILED, scripts.execute("apply apiservice off"));
        agent.awaitPipeline();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, packageManager.getComponentEnabledSetting(service));

        assertEquals(ScriptResult.OK, scripts.execute("apply apiservice wipe"));
        agent.awaitPipeline();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, packageManager.getComponentEnabledSetting(service));
    }
}
