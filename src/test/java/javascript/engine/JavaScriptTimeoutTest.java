package javascript.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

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

/**
 * The JavaScript job timeout that the server keeps in the JavaScriptEngine settings takes effect
 * when the server's script applies it (apply JavaScriptEngine, EngineStatusCheck): a script that
 * never ends is stopped after that time instead of the default 30 seconds, and fails.
 */
@RunWith(RobolectricTestRunner.class)
public class JavaScriptTimeoutTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theServersJobTimeoutStopsAScriptThatNeverEnds() {
        ScriptService scripts = agent.get(ScriptService.class);
        agent.get(SettingsStorage.class).setValue(SettingsKey.of("JavaScriptEngine", "JobTimeoutMilliseconds"),
                StorageValue.fromLong(1500L));

        assertEquals(ScriptResult.OK, scripts.execute("apply JavaScriptEngine"));

        long start = System.nanoTime();
        ScriptResult endless = scripts.execute("#!/usr/bin/env js\nwhile (true) {}");
        long seconds = TimeUnit.NANOSECONDS.toSeconds(System.nanoTime() - start);
        assertEquals(ScriptResult.FAILED, endless);
        assertTrue(endless.getDescription(), endless.getDescription().contains("timed out"));
        assertTrue("stopped after " + seconds + " s", seconds < 15);
    }
}
