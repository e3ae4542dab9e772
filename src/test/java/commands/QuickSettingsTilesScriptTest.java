package commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.provider.Settings;

import app.script.ScriptResult;
import app.script.ScriptService;

import app.tethering.AllTetheringRestrictionTest;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * "quick_settings_tiles" from a server script on the platform-signed agent: set_custom puts the
 * given tiles above the notification area, clear leaves none, restore_default the system's own;
 * a missing tile list or an unknown subcommand fails.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AllTetheringRestrictionTest.PlatformSignedAgent.class)
public class QuickSettingsTilesScriptTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theTilesAreSetClearedAndRestored() {
        ScriptService scripts = agent.get(ScriptService.class);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

        assertEquals(ScriptResult.OK, scripts.execute("quick_settings_tiles set_custom wifi,bt,flashlight"));
        assertEquals("wifi,bt,flashlight", Settings.Secure.getString(resolver, "sysui_qs_tiles"));
        assertEquals(ScriptResult.OK, scripts.execute("quick_settings_tiles clear"));
        assertEquals("", Settings.Secure.getString(resolver, "sysui_qs_tiles"));
        assertEquals(ScriptResult.OK, scripts.execute("quick_settings_tiles restore_default"));
        assertNull(Settings.Secure.getString(resolver, "sysui_qs_tiles"));

        assertEquals(ScriptResult.FAILED, scripts.execute("quick_settings_tiles set_custom"));
        assertEquals(ScriptResult.FAILED, scripts.execute("quick_settings_tiles hide"));
    }
}
