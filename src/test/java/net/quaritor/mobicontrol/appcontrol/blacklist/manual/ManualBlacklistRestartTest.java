package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.appcontrol.ComponentName;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The manual block list outlives a restart of the agent on the plain device: the polling
 * processor's start-up apply (post_startup) reads the stored profiles and blocks the listed
 * package again, its allowed activity still allowed.
 */
@RunWith(RobolectricTestRunner.class)
public class ManualBlacklistRestartTest {
    @Rule public final AgentStart agent = new AgentStart();

    private static final ComponentName MAIN = new ComponentName("com.example.blocked", "com.example.blocked.Main");
    private static final ComponentName SETTINGS = new ComponentName("com.example.blocked", "com.example.blocked.Settings");

    @Test
    public void theStoredBlockListIsAppliedAgainAfterARestart() throws InterruptedException {
        ScriptService scripts = agent.get(ScriptService.class);
        assertEquals(ScriptResult.OK, scripts.execute("manualblacklist add com.example.blocked"));
        assertEquals(ScriptResult.OK, scripts.execute("manualblacklist addallowed com.example.blocked/.Settings"));
        assertEquals(ScriptResult.OK, scripts.execute("manualblacklist on"));

        agent.restart();
        ManualBlacklistChecker checker = agent.get(ManualBlacklistChecker.class);
        ServerCheckInTest.await(() -> checker.isBlocked(MAIN));
        assertFalse("its allowed activity is not", checker.isBlocked(SETTINGS));
    }
}
