package commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.google.inject.Key;

import app.pending.PendingActionManager;
import app.pending.PendingActionType;
import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * "__devadmin 1" asks the user to turn the device admin on (the device admin pending action) while
 * it is off; "__devadmin 0" turns it off; a value that is no number fails.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceAdminScriptTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void devadminAsksForOrRemovesTheAdmin() {
        ScriptService scripts = agent.get(ScriptService.class);
        PendingActionManager pending = agent.get(PendingActionManager.class);
        ComponentName admin = agent.injector().getInstance(Key.get(ComponentName.class, Admin.class));
        DevicePolicyManager dpm = (DevicePolicyManager) agent.application().getSystemService(Context.DEVICE_POLICY_SERVICE);

        assertEquals(ScriptResult.OK, scripts.execute("__devadmin 1"));
        ShadowLooper.idleMainLooper();
        assertTrue(pending.hasActionsOfType(PendingActionType.DEVICE_ADMIN));

        shadowOf(dpm).setActiveAdmin(admin);
        assertEquals(ScriptResult.OK, scripts.execute("__devadmin 0"));
        ShadowLooper.idleMainLooper();
        assertFalse(dpm.isAdminActive(admin));

        assertEquals(ScriptResult.FAILED, scripts.execute("__devadmin on"));
        assertEquals(ScriptResult.FAILED, scripts.execute("__devadmin"));
    }
}
