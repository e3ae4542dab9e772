package commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.BackupSettingsStore;

import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The server turns the settings backup off and on again by script; the choice outlives a restart
 * of the agent.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsBackupToggleTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theServerTurnsTheSettingsBackupOffAndOn() {
        assertTrue(agent.get(BackupSettingsStore.class).isBackupEnabled());

        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("settingsbackuptoggle \"OFF\""));
        agent.restart();
        assertFalse(agent.get(BackupSettingsStore.class).isBackupEnabled());

        // Exactly one argument; anything but "off" turns the backup on.
        ScriptService scripts = agent.get(ScriptService.class);
        assertEquals(ScriptResult.FAILED, scripts.execute("settingsbackuptoggle"));
        assertEquals(ScriptResult.FAILED, scripts.execute("settingsbackuptoggle on now"));
        assertFalse(agent.get(BackupSettingsStore.class).isBackupEnabled());
        assertEquals(ScriptResult.OK, scripts.execute("settingsbackuptoggle yes"));
        assertTrue(agent.get(BackupSettingsStore.class).isBackupEnabled());
    }
}
