package app.lockdown3;

import static org.junit.Assert.assertEquals;

import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/**
 * default_application on a Samsung device owner with Knox MDM 5.7 (DefaultApplicationsModule57): "set TASK app"
 * makes the app Knox's default for a named task or an intent URI, "remove TASK app" takes it off again; a
 * default that Knox does not hold, a bad intent URI, a missing argument or another mode fail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class DefaultApplicationScriptTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theServerSetsAndRemovesKnoxDefaultApplications() {
        ShadowBuild.setManufacturer("samsung");
        ScriptService scripts = agent.get(ScriptService.class);

        assertEquals(ScriptResult.OK, scripts.execute("default_application set LAUNCHER_TASK com.example.home/.Home"));
        assertEquals(ScriptResult.OK, scripts.execute("default_application remove LAUNCHER_TASK com.example.home/.Home"));
        assertEquals(ScriptResult.FAILED, scripts.execute("default_application remove LAUNCHER_TASK com.example.home/.Home"));

        // MDM 5.7's extra tasks, and a task given as an intent URI
        assertEquals(ScriptResult.OK,
                scripts.execute("default_application set DEVICE_ASSISTANCE_ACTIVITY_TASK com.example.assist/.Assist"));
        assertEquals(ScriptResult.OK,
                scripts.execute("default_application remove DEVICE_ASSISTANCE_ACTIVITY_TASK com.example.assist/.Assist"));
        String uri = "\"intent:#Intent;action=android.intent.action.VIEW;scheme=geo;end\"";
        assertEquals(ScriptResult.OK, scripts.execute("default_application set " + uri + " com.example.maps/.Maps"));
        assertEquals(ScriptResult.OK, scripts.execute("default_application remove " + uri + " com.example.maps/.Maps"));

        assertEquals(ScriptResult.FAILED, scripts.execute("default_application set \"intent:#Intent;bad\" com.example.maps/.Maps"));
        assertEquals(ScriptResult.FAILED, scripts.execute("default_application set LAUNCHER_TASK"));
        assertEquals(ScriptResult.FAILED, scripts.execute("default_application SET LAUNCHER_TASK com.example.home/.Home"));
        assertEquals(ScriptResult.FAILED, scripts.execute("default_application"));
    }
}
