package net.quaritor.mobicontrol.script.javascriptengine.hostobject.os;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The JavaScript os and screen namespaces on the plain device: the build's version and number, a
 * system update that the plain device does not support; screen brightness and its adaptive mode,
 * an out-of-range level, and the missing write-settings permission.
 */
@RunWith(RobolectricTestRunner.class)
public class OsAndScreenNamespaceTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private String js(String script) {
        ScriptResult result = agent.get(ScriptService.class).execute("#!/usr/bin/env js\n" + script);
        assertEquals(result.getDescription(), ScriptResult.OK, result);
        return result.getDescription();
    }

    @Test
    public void osNamespace() {
        assertEquals(Build.VERSION.SDK_INT + " " + Build.VERSION.RELEASE + " " + Build.DISPLAY,
                js("var os = mobicontrol.os; os.apiLevel + ' ' + os.version + ' ' + os.buildNumber"));
        assertEquals("NOT_SUPPORTED true", js("try { mobicontrol.os.installSystemUpdate(new mobicontrol.io.File('/sdcard/u.zip')) }"
                + " catch (e) { e.statusCode + ' ' + (e.statusCode == mobicontrol.os.SystemUpdateErrorStatusCode.NOT_SUPPORTED) }"));
    }

    @Test
    public void screenNamespace() {
        // without the write-settings permission the setters are Android errors
        AppOpsManager appOps = agent.application().getSystemService(AppOpsManager.class);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(),
                agent.application().getPackageName(), AppOpsManager.MODE_ERRORED);
        assertEquals("NO_PERMISSION", js("try { mobicontrol.screen.setBrightness(0.5); 'set' } catch (e) { '' + e.statusCode }"));

        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(),
                agent.application().getPackageName(), AppOpsManager.MODE_ALLOWED);
        js("mobicontrol.screen.setBrightness(0.5)");
        assertEquals(128, Settings.System.getInt(agent.application().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals("" + (128 / 255.0), js("mobicontrol.screen.getBrightness()"));

        js("mobicontrol.screen.enableAdaptiveBrightness()");
        assertEquals("true", js("mobicontrol.screen.isAdaptiveBrightnessEnabled()"));
        js("mobicontrol.screen.disableAdaptiveBrightness()");
        assertEquals("false", js("mobicontrol.screen.isAdaptiveBrightnessEnabled()"));

        assertEquals("MobiControlError", js("try { mobicontrol.screen.setBrightness(1.5); 'set' } catch (e) { e.name }"));
    }
}
