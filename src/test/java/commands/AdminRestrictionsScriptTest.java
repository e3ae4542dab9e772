package commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import net.quaritor.mobicontrol.admin.AdminModeManager;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * "admin_restrictions reset_failed_password_attempts" lifts the admin-password lockout that failed
 * admin passwords put the device in; another argument leaves it.
 */
@RunWith(RobolectricTestRunner.class)
public class AdminRestrictionsScriptTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void resetFailedAttemptsEndsTheAdminLockout() {
        ScriptService scripts = agent.get(ScriptService.class);
        AdminModeManager adminMode = agent.get(AdminModeManager.class);
        SettingsStorage settings = agent.get(SettingsStorage.class);
        settings.setValue(SettingsKey.of("Auth", "AdminPasswordRestriction"), StorageValue.of("1"));
        settings.setValue(SettingsKey.of("Auth", "MaxAdminPasswordAttempts"), StorageValue.of("1"));
        long now = System.currentTimeMillis();
        adminMode.incrementFailedPasswordAttempts(now);
        assertTrue(adminMode.isInLockout(now));

        assertEquals(ScriptResult.FAILED, scripts.execute("admin_restrictions Reset_Failed_Password_Attempts"));
        assertTrue(adminMode.isInLockout(now));

        assertEquals(ScriptResult.OK, scripts.execute("admin_restrictions reset_failed_password_attempts"));
        assertFalse(adminMode.isInLockout(now));
    }
}
