package net.quaritor.mobicontrol.script.javascriptengine.hostobject.sharedDevice;

import static org.junit.Assert.assertEquals;

import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.shareddevice.SharedDeviceSettings;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The JavaScript shared device namespace (mobicontrol.sharedDevice) follows the sign-in that the server
 * writes (writeprivateprofstring SharedDevice ...): nobody before it, then the signed-in user by the name
 * the settings keep, or by the user account's name when they keep none; nobody again after the sign-out.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedDeviceNamespaceTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private String js(String script) {
        ScriptResult result = agent.get(ScriptService.class).execute("#!/usr/bin/env js\n" + script);
        assertEquals(result.getDescription(), ScriptResult.OK, result);
        return result.getDescription();
    }

    private void server(String line) {
        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("writeprivateprofstring " + line));
    }

    private static final String USER = "var s = mobicontrol.sharedDevice; s.isUserLoggedIn + ' '"
            + " + (s.currentUser == null ? 'nobody' : s.currentUser.name)";

    @Test
    public void theNamespaceFollowsTheServersSignIn() throws Exception {
        assertEquals("false nobody", js(USER));

        server("SharedDevice UserName alex");
        server("SharedDevice UserLoggedIn 1");
        ServerCheckInTest.await(() -> js(USER).equals("true alex"));

        server("SharedDevice UserName");
        server(SharedDeviceSettings.USER_GROUP_PATH + " UserName sam");
        assertEquals("true sam", js(USER));

        server("SharedDevice UserLoggedIn 3");
        ServerCheckInTest.await(() -> js(USER).equals("false nobody"));
    }
}
