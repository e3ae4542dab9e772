package commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.util2.Password;
import net.quaritor.mobicontrol.admin.AdminModeManager;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * "writesecureprofstring Auth adminpassword PASSWORD": the server sets the admin mode password; it is
 * stored salted and hashed, not as typed, and entering admin mode takes that password only.
 */
@RunWith(RobolectricTestRunner.class)
public class SecureProfileStringScriptTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theAdminPasswordIsStoredHashedAndOpensAdminMode() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        AdminModeManager adminMode = agent.get(AdminModeManager.class);

        assertEquals(ScriptResult.OK, scripts.execute("writesecureprofstring Auth adminpassword \"s3cret pw\""));
        String stored = agent.get(SettingsStorage.class).getValue(SettingsKey.of("Auth", "adminpassword")).getString().orNull();
        assertNotEquals("s3cret pw", stored);
        assertEquals(128, stored.length());
        assertTrue(adminMode.isAdminModeConfigured());

        long now = System.currentTimeMillis();
        assertFalse(adminMode.tryEnterAdminMode(Password.fromString("wrong"), now));
        assertFalse(adminMode.isAdminMode());
        assertTrue(adminMode.tryEnterAdminMode(Password.fromString("s3cret pw"), now));
        // the match asks the admin mode handler on the bus to enter admin mode
        for (int i = 0; i < 1000 && !adminMode.isAdminMode(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(adminMode.isAdminMode());
    }
}
