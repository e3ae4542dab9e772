package lockdown.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.script.ScriptResult;
import app.script.ScriptService;

import lockdown.LauncherChangeLockdownHandler;
import lockdown.LockdownController3;

import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The plain device's lockdown module is in the start (its lockdown processor is the launcher-change
 * handler), and with it its script commands: enable_release_speed_control shows the kiosk's speed
 * release button with its threshold time, 0 hides it, and a missing or non-numeric value changes
 * nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ReleaseSpeedControlTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theCommandShowsAndHidesTheSpeedReleaseButton() {
        assertTrue(agent.get(LockdownController3.class) instanceof LauncherChangeLockdownHandler);
        ScriptService scripts = agent.get(ScriptService.class);
        LockdownSettingsStore settings = agent.get(LockdownSettingsStore.class);

        assertEquals(ScriptResult.OK, scripts.execute("enable_release_speed_control 30"));
        assertTrue(settings.isShowSpeedFloatingButton());
        assertEquals(30, settings.getSpeedFloatingButtonThresholdTime());

        assertEquals(ScriptResult.FAILED, scripts.execute("enable_release_speed_control"));
        assertEquals(ScriptResult.FAILED, scripts.execute("enable_release_speed_control soon"));
        assertTrue(settings.isShowSpeedFloatingButton());

        assertEquals(ScriptResult.OK, scripts.execute("enable_release_speed_control 0"));
        assertFalse(settings.isShowSpeedFloatingButton());
        assertEquals(0, settings.getSpeedFloatingButtonThresholdTime());
    }
}
