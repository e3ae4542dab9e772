package app.advancedsettings;

import static org.junit.Assert.assertEquals;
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

import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * __setadvsetting on the plain device: the server's Logging section (verbose, enabled) becomes the
 * agent's log level, kept for the next start; post-startup applies the section as it stands.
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

    /** Waits (up to 20 s) until the condition holds: the settings are applied on the pipeline's thread. */
    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    @Test
    public void theServersLoggingSectionSetsTheLogLevel() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        SettingsStorage settings = agent.get(SettingsStorage.class);
        LogDispatcher log = agent.get(LogDispatcher.class);
        // post-startup applied the section as it stood: no verbose, logging on
        await("debug at post-startup", () -> "DEBUG".equals(storedLevel())
                && log.isLoggable(LogLevel.DEBUG) && !log.isLoggable(LogLevel.VERBOSE));

        put(settings, "LogVerbose", "1");
        assertEquals(ScriptResult.OK, scripts.execute("__setadvsetting"));
        await("verbose", () -> "VERBOSE".equals(storedLevel()) && log.isLoggable(LogLevel.VERBOSE));

        // Logging turned off leaves errors only; verbose off as well.
        put(settings, "LogVerbose", "0");
        put(settings, "LogEnabled", "0");
        assertEquals(ScriptResult.OK, scripts.execute("__setadvsetting"));
        await("errors only", () -> "ERROR".equals(storedLevel())
                && !log.isLoggable(LogLevel.WARNING) && log.isLoggable(LogLevel.ERROR));
    }
}
