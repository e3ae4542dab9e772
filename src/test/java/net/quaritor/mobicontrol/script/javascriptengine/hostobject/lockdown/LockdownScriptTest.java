package net.quaritor.mobicontrol.script.javascriptengine.hostobject.lockdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The JavaScript lockdown namespace (mobicontrol.lockdown) on the plain device: without a kiosk
 * section enable() does nothing; with one it turns the kiosk on, and disable() turns it off.
 */
@RunWith(RobolectricTestRunner.class)
public class LockdownScriptTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private String js(String script) {
        ScriptResult result = agent.get(ScriptService.class).execute("#!/usr/bin/env js\n" + script);
        assertEquals(result.getDescription(), ScriptResult.OK, result);
        return result.getDescription();
    }

    @Test
    public void enableAndDisableKiosk() {
        LockdownSettingsStore store = agent.get(LockdownSettingsStore.class);
        assertEquals("false", js("mobicontrol.lockdown.isEnabled"));
        assertEquals("false", js("mobicontrol.lockdown.enable()"));

        ScriptService scripts = agent.get(ScriptService.class);
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring Kiosk HideSystemBar 0"));
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring Kiosk orientation 0"));
        assertEquals("true", js("mobicontrol.lockdown.enable()"));
        assertTrue(store.isLockdownEnabled());
        assertEquals("true", js("mobicontrol.lockdown.isEnabled"));

        assertEquals("true", js("mobicontrol.lockdown.disable()"));
        assertEquals("false", js("mobicontrol.lockdown.isEnabled"));
    }
}
