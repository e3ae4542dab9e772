package commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.messagebus.MessageBus;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.storage2.PathProvider;
import ds.message.DsNotificationMessage;
import ds.message.EventLogMessage;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The "execute" script command runs a script file kept in the agent's scripts folder. */
@RunWith(RobolectricTestRunner.class)
public class ExecuteScriptFileTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void executeRunsTheStoredFileAndReportsItsOutcome() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        File file = new File(agent.get(PathProvider.class).getScriptsDirectory() + "stored.txt");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "sendinfo com.example.FROMFILE go now".getBytes(StandardCharsets.UTF_8));
        List<String> sent = Collections.synchronizedList(new ArrayList<>());
        agent.get(MessageBus.class).subscribe("net.quaritor.mobicontrol.dsNotification.event_log",
                message -> { // the start posts its own entries too: keep the command's reports
                    String text = ((EventLogMessage) message.getExtras().get(DsNotificationMessage.KEY_MESSAGE)).getText();
                    if (String.valueOf(text).startsWith("Script ")) sent.add(text);
                });

        // the file's line runs: its broadcast goes out; --report tells the server it ran
        assertEquals(ScriptResult.OK, scripts.execute("execute --report stored.txt"));
        List<Intent> broadcasts = shadowOf(agent.application()).getBroadcastIntents();
        Intent last = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.example.FROMFILE", last.getAction());
        assertEquals("go", last.getStringExtra("command"));

        // a missing file: the command still answers OK, the report tells of the failure
        assertEquals(ScriptResult.OK, scripts.execute("execute --report missing.txt"));
        // without --report nothing goes to the server
        assertEquals(ScriptResult.OK, scripts.execute("execute stored.txt"));

        long end = System.currentTimeMillis() + 20_000;
        while (sent.size() < 2 && System.currentTimeMillis() < end) Thread.sleep(50);
        Thread.sleep(200);
        assertEquals(sent.toString(), 2, sent.size());
        assertTrue(sent.get(0), sent.get(0).matches("Script stored\\.txt \\(.* to .*\\) ran successfully"));
        assertTrue(sent.get(1), sent.get(1).matches("Script missing\\.txt \\(.* to .*\\) failed: .*"));
    }
}
