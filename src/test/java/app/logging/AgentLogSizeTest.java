package app.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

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
import org.robolectric.shadows.ShadowLooper;

/**
 * The agent's log file (mobicontrol.log in its files folder, which the debug report takes) stays within the
 * sizes of the server's Logging section: once it passes the maximum it is cut back to its newest part of the
 * minimum size (TruncatingFileLogger, configured through __setadvsetting).
 */
@RunWith(RobolectricTestRunner.class)
public class AgentLogSizeTest {
    private static final int MAX_SIZE = 20_000;
    private static final int MIN_SIZE = 4_000;

    @Rule
    public final AgentStart agent = new AgentStart();

    /** Waits (up to 20 s) for the exact state: the log is written on its own thread. */
    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    @Test
    public void theLogIsCutBackToItsNewestPartWhenItPassesTheServersMaximum() throws Exception {
        LogDispatcher log = agent.get(LogDispatcher.class);
        SettingsStorage settings = agent.get(SettingsStorage.class);
        settings.setValue(SettingsKey.of("Logging", "LogMaxsize"), StorageValue.of(String.valueOf(MAX_SIZE)));
        settings.setValue(SettingsKey.of("Logging", "LogMinsize"), StorageValue.of(String.valueOf(MIN_SIZE)));
        // errors only, so that every line written checks the size
        settings.setValue(SettingsKey.of("Logging", "LogEnabled"), StorageValue.of("0"));
        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("__setadvsetting"));
        await("the section applied", () -> !log.isLoggable(LogLevel.WARNING));

        File file = new File(agent.application().getFilesDir(), "mobicontrol.log");
        String padding = "x".repeat(80);
        for (int i = 0; i < 300; i++) {
            log.fatal(String.format("line %03d %s", i, padding));
        }
        log.fatal("the last line");

        await("cut back, newest lines kept", () -> {
            String text = read(file);
            return text.contains("the last line") && text.length() <= MAX_SIZE;
        });
        String text = read(file);
        assertTrue(text.contains("line 299 "));
        assertTrue(!text.contains("line 000 "));
    }
}
