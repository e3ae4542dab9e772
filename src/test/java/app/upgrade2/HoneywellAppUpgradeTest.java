package app.upgrade2;

import static org.junit.Assert.assertEquals;

import android.provider.Settings;

import app.script.ScriptResult;
import app.script.ScriptService;

import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import wedge.VirtualWedgeScriptTest;

/**
 * "app_upgrade" on a Honeywell device (HoneywellAppUpgradeModule): disable adds the packages to the
 * device's app block list, enable takes them out, the others stay; a disable naming no package and
 * an unknown action fail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = VirtualWedgeScriptTest.PlatformSignedHoneywell.class)
public class HoneywellAppUpgradeTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void upgradesAreBlockedAndAllowedAgain() {
        ScriptService scripts = agent.get(ScriptService.class);

        assertEquals(ScriptResult.OK, scripts.execute("app_upgrade disable com.example.a,com.example.b"));
        assertEquals("com.example.a:com.example.b", blockList());
        assertEquals(ScriptResult.OK, scripts.execute("app_upgrade disable com.example.b,com.example.c"));
        assertEquals("com.example.a:com.example.b:com.example.c", blockList());
        assertEquals(ScriptResult.OK, scripts.execute("app_upgrade enable com.example.a,com.example.c"));
        assertEquals("com.example.b", blockList());

        assertEquals(ScriptResult.FAILED, scripts.execute("app_upgrade disable"));
        assertEquals(ScriptResult.FAILED, scripts.execute("app_upgrade pause com.example.b"));
        assertEquals("com.example.b", blockList());
    }

    private String blockList() {
        return Settings.System.getString(agent.application().getContentResolver(), "block_install_pkgs");
    }
}
