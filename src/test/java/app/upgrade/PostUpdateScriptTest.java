package app.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import app.settings.NativeSettingsStore;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The script that an agent update leaves in the settings' PostUpdateScript section runs once, at
 * the next start of the program, and the section is cleared.
 */
@RunWith(RobolectricTestRunner.class)
public class PostUpdateScriptTest {
    private static final SettingsKey SCRIPT = SettingsKey.of("PostUpdateScript", "script");

    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void thePostUpdateScriptRunsAtTheNextStartAndOnlyOnce() throws Exception {
        assertTrue(agent.get(SettingsStorage.class).setValue(SCRIPT, StorageValue.of("writenativeprofstring Upgraded 1")));

        agent.restart();

        NativeSettingsStore nativeSettings = agent.get(NativeSettingsStore.class);
        SettingsStorage settings = agent.get(SettingsStorage.class);
        // The runner clears the section after the script has run.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while ((nativeSettings.getString("Upgraded", null) == null || !settings.getValue(SCRIPT).isNull())
                && System.nanoTime() < end) {
            Thread.sleep(20);
        }
        assertEquals("1", nativeSettings.getString("Upgraded", null));
        assertTrue(settings.getValue(SCRIPT).isNull());
    }
}
