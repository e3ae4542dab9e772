package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.appcontrol.ComponentName;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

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

    /** Waits (up to 20 s) for the condition: the start-up apply reaches the processor through the bus. */
    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    @Test
    public void theStoredBlockListIsAppliedAgainAfterARestart() throws InterruptedException {
        ScriptService scripts = agent.get(ScriptService.class);
        assertEquals(ScriptResult.OK, scripts.execute("manualblacklist add com.example.blocked"));
        assertEquals(ScriptResult.OK, scripts.execute("manualblacklist addallowed com.example.blocked/.Settings"));
        assertEquals(ScriptResult.OK, scripts.execute("manualblacklist on"));

        agent.restart();
        ManualBlacklistChecker checker = agent.get(ManualBlacklistChecker.class);
        await("the package is blocked again", () -> checker.isBlocked(MAIN));
        assertFalse("its allowed activity is not", checker.isBlocked(SETTINGS));
    }
}
