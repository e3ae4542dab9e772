package net.quaritor.mobicontrol.script.javascriptengine.hostobject.agent;

import static org.junit.Assert.assertEquals;

import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The JavaScript agent namespace (mobicontrol.agent): the agent's package and version, its custom
 * attributes and its mode (user mode at the start).
 */
@RunWith(RobolectricTestRunner.class)
public class AgentNamespaceTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private String js(String script) {
        ScriptResult result = agent.get(ScriptService.class).execute("#!/usr/bin/env js\n" + script);
        assertEquals(result.getDescription(), ScriptResult.OK, result);
        return result.getDescription();
    }

    @Test
    public void agentNamespace() {
        ScriptService scripts = agent.get(ScriptService.class);
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring CustomAttr Site Lab7"));

        assertEquals(agent.application().getPackageName(), js("mobicontrol.agent.packageName"));
        assertEquals("Lab7", js("mobicontrol.agent.getCustomAttribute('Site')"));
        assertEquals("true false", js("var a = mobicontrol.agent; a.isUserMode() + ' ' + a.isAdminMode()"));
        assertEquals("true", js("mobicontrol.agent.getMode() == mobicontrol.agent.Mode.USER_MODE"));
    }
}
