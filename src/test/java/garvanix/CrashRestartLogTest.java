package garvanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.storage2.PathProvider;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A start within a minute of the one before is taken for a restart after a crash (CrashLogger, at the
 * application's start): the device's log is dumped into the logs folder's crash-adb.log, and the dumps
 * before it are kept as crash-adb.log.1 to .5, oldest first.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashRestartLogTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void aRestartWithinAMinuteDumpsTheLogAndKeepsTheFiveDumpsBefore() throws IOException {
        File logs = new File(agent.get(PathProvider.class).getLogsDirectory());
        File dump = new File(logs, "crash-adb.log");
        // the first start on the device is no crash
        assertFalse(dump.exists());

        for (int i = 1; i <= 5; i++) {
            write(new File(logs, "crash-adb.log." + i), "dump " + i);
        }
        write(dump, "dump 6");

        agent.restart();
        agent.injector();

        // the oldest dump gives way
        for (int i = 1; i <= 5; i++) {
            assertEquals("dump " + (i + 1), read(new File(logs, "crash-adb.log." + i)));
        }
        assertFalse(new File(logs, "crash-adb.log.6").exists());
        // the new dump (empty here: the host has no logcat)
        assertTrue(dump.exists());
        assertNotEquals("dump 6", read(dump));
    }

    private static void write(File file, String text) throws IOException {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
