package app.advancedsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.logging.LogDispatcher;
import app.logging.LogLevel;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import app.util2.ValueLookup;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * __setadvsetting on the plain device: the server's Logging section (verbose, enabled) becomes the
 * agent's log level, kept for the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvancedSettingsScriptTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private void put(SettingsStorage settings, String key, String value) {
        settings.setValue(SettingsKey.of("Logging", key), StorageValue.of(value));
    }

    private String storedLevel() {
        return agent.get(ValueLookup.class).resolveDefault("LoggingConfiguration").getString("log-level", "");
    }

    @Test
    public void theServersLoggingSectionSetsTheLogLevel() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        SettingsStorage settings = agent.get(SettingsStorage.class);
        LogDispatcher log = agent.get(LogDispatcher.class);
        agent.awaitPipeline();
        // post-startup applied the section as it stood: no verbose, logging on
        assertEquals("DEBUG", storedLevel());
        assertFalse(log.isLoggable(LogLevel.VERBOSE));

        put(settings, "LogVerbose", "1");
        assertEquals(ScriptResult.OK, scripts.execute("__setadvsetting"));
        agent.awaitPipeline();
        assertTrue(log.isLoggable(LogLevel.VERBOSE));
        assertEquals("VERBOSE", storedLevel());

        // Logging turned off leaves errors only; verbose off as well.
        put(settings, "LogVerbose", "0");
        put(settings, "LogEnabled", "0");
        assertEquals(ScriptResult.OK, scripts.execute("__setadvsetting"));
        agent.awaitPipeline();
        assertFalse(log.isLoggable(LogLevel.WARNING));
        assertTrue(log.isLoggable(LogLevel.ERROR));
        assertEquals("ERROR", storedLevel());
    }
}
