package commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import app.agent.AgentRestarter;
import app.kiosk.KioskSplashConfigPrefs;
import app.script.AgentScriptCommandsTest.ExitTrap;
import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * "set_configurable_kiosk_splash" from a server script: the splash settings that the kiosk screen reads are stored and
 * the agent's restart is asked (which ends the process); without arguments it fails, stores nothing and asks nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class KioskSplashScriptTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    @SuppressWarnings("removal")
    public void theSplashSettingsAreStoredAndTheAgentRestarts() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        // the reader the kiosk screen makes for its splash
        KioskSplashConfigPrefs splash = new KioskSplashConfigPrefs(agent.application());
        ExitTrap trap = new ExitTrap();
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(trap);
        try {
            assertEquals(ScriptResult.FAILED, scripts.execute("set_configurable_kiosk_splash"));
            assertFalse(splash.isConfigurable());
            assertEquals(List.of(), trap.statuses);

            // the restart ends the process once the agent is idle: here, or on the next idle message
            scripts.execute("set_configurable_kiosk_splash 1 /sdcard/kiosk/logo.png");
            ServerCheckInTest.await(() -> !trap.statuses.isEmpty());
        } finally {
            // the process would have ended: the program that runs on here takes its restart back before the trap goes
            AgentRestarter restarter = agent.get(AgentRestarter.class);
            synchronized (restarter) {
                ReflectionHelpers.setField(restarter, "restartPending", false);
            }
            System.setSecurityManager(before);
        }
        assertEquals(0, (int) trap.statuses.get(0));
        assertTrue(splash.isConfigurable());
        assertEquals("/sdcard/kiosk/logo.png", splash.getLogoPath());
    }
}
