package app.logging;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Optional;

import app.script.ScriptService;
import net.quaritor.mobicontrol.admin.AfwDeviceOwnerApplication;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The program's log lines (SLF4J, through the logging bridge that the application sets up) reach the
 * agent's mobicontrol.log with their level, the device's management mode as the start labelled it
 * (ManagementLabeler: DO on a device owner) and the class that logged them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class AgentLogLineTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void aWarningOfTheProgramIsWrittenWithTheManagementModeAndItsClass() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        File log = new File(agent.application().getFilesDir(), "mobicontrol.log");

        // the script parser warns of a quote left open
        scripts.execute("echo \"left open");

        long end = System.currentTimeMillis() + 20_000;
        Optional<String> line = find(log);
        while (line.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            line = find(log);
        }
        assertTrue("the warning in " + log, line.isPresent());
        assertTrue(line.get(), line.get().contains("|W|DO|[ScriptCommandParser.readStatement:"));
    }

    private static Optional<String> find(File log) throws IOException {
        if (!log.exists()) {
            return Optional.empty();
        }
        return Files.readAllLines(log.toPath(), StandardCharsets.UTF_8).stream()
                .filter(text -> text.contains("No closing quote was found"))
                .findFirst();
    }
}
