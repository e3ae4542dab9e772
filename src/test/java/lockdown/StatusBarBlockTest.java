package lockdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import app.pending.PendingActionManager;
import app.pending.PendingActionType;
import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The plain device's lockdown module from Android 6 is MarshmallowLockdownModule (on
 * Api21LockdownModule): with status bar expansion disabled in the kiosk section, turning the kiosk
 * on queues the pending action that asks to turn lock screen notifications off while they show, and,
 * without the draw-over-apps permission that blocking the status bar needs, the one that asks for it.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusBarBlockTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void kioskWithStatusBarExpansionDisabledAsksToHideLockScreenNotifications() throws Exception {
        Settings.Secure.putInt(agent.application().getContentResolver(), "lock_screen_show_notifications", 1);
        agent.enableAdmin();
        assertTrue(agent.get(LockdownListener.class) instanceof DrawOverPermissionLockdown);

        ScriptService scripts = agent.get(ScriptService.class);
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring Kiosk Enabled 1"));
        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring Kiosk DisableStatusBarExpansion 1"));
        assertEquals("true", scripts.execute("#!/usr/bin/env js\nmobicontrol.lockdown.enable()").getDescription());

        agent.awaitPipeline();
        PendingActionManager pending = agent.get(PendingActionManager.class);
        assertTrue(pending.hasActionsOfType(PendingActionType.DISABLE_NOTIFICATIONS));
        assertTrue(pending.hasActionsOfType(PendingActionType.DRAW_OVER_PERMISSION_GRANT));
    }
}
