package net.quaritor.mobicontrol.script.javascriptengine.hostobject.appcontrol;

import static org.junit.Assert.assertEquals;

import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The JavaScript app namespace: an installed app by its package name, and the error for one that
 * is not installed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppNamespaceTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private String js(String script) {
        ScriptResult result = agent.get(ScriptService.class).execute("#!/usr/bin/env js\n" + script);
        assertEquals(result.getDescription(), ScriptResult.OK, result);
        return result.getDescription();
    }

    @Test
    public void installedApps() {
        String own = agent.application().getPackageName();
        assertEquals(own + " true", js("var a = mobicontrol.app.getInstalledApp('" + own + "');"
                + " a.packageName + ' ' + (a instanceof mobicontrol.app.App)"));
        assertEquals("NOT_INSTALLED", js("try { mobicontrol.app.getInstalledApp('com.example.none') }"
                + " catch (e) { '' + e.statusCode }"));
    }
}
