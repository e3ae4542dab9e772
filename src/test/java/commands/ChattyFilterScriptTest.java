package commands;

import static org.junit.Assert.assertEquals;

import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * chattyfilter on the platform-signed agent (ScriptCommandModule): "restore" with no saved prune list
 * fails, a "disable" without --force keeps the list a first disable saved and fails, another word
 * fails. (The paths that run the device's logcat are not reached: the host has no logcat.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LockScreenScriptTest.PlatformSigned.class)
public class ChattyFilterScriptTest {
    private static final SettingsKey FILTER = SettingsKey.of("ChattyFilterCommand", "Filter");

    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theSavedPruneListIsKeptUntilRestored() {
        ScriptService scripts = agent.get(ScriptService.class);
        SettingsStorage settings = agent.get(SettingsStorage.class);

        assertEquals(ScriptResult.FAILED, scripts.execute("chattyfilter restore"));

        settings.setValue(FILTER, StorageValue.of("~! 1000/!"));
        assertEquals(ScriptResult.FAILED, scripts.execute("chattyfilter disable"));
        assertEquals("~! 1000/!", settings.getValue(FILTER).asString().orNull());
        assertEquals(ScriptResult.FAILED, scripts.execute("chattyfilter prune"));
    }
}
