package commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;

import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The file script commands: mkdir/md makes a directory tree, copy copies a file (into a directory
 * under its own name), del deletes files, rmdir/rd removes a directory with its contents; a
 * missing source, a missing file or a missing argument fails; __chmod sets a file's mode; clearenterprise removes the numbered
 * folders of the enterprise folder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostChmodShadow.class)
public class FileCommandsScriptTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void fileCommands() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        File base = new File(agent.application().getFilesDir(), "scripted");
        File source = new File(agent.application().getFilesDir(), "source.txt");
        Files.write(source.toPath(), "payload".getBytes(StandardCharsets.UTF_8));

        assertEquals(ScriptResult.OK, scripts.execute("mkdir \"" + base + "/a/b\"\nmd \"" + base + "/a/b\""));
        assertTrue(new File(base, "a/b").isDirectory());
        assertEquals(ScriptResult.OK, scripts.execute("copy \"" + source + "\" \"" + base + "/a/b\""));
        assertEquals("payload", new String(Files.readAllBytes(new File(base, "a/b/source.txt").toPath()), StandardCharsets.UTF_8));
        assertEquals(ScriptResult.FAILED, scripts.execute("copy \"" + base + "/none.txt\" \"" + base + "\""));
        assertEquals(ScriptResult.FAILED, scripts.execute("copy \"" + source + "\""));

        // __chmod sets the mode given in octal; a missing file or a mode that is no octal number fails.
        File copied = new File(base, "a/b/source.txt");
        assertEquals(ScriptResult.OK, scripts.execute("__chmod 640 \"" + copied + "\""));
        assertEquals("rw-r-----", PosixFilePermissions.toString(Files.getPosixFilePermissions(copied.toPath())));
        assertEquals(ScriptResult.FAILED, scripts.execute("__chmod 649 \"" + copied + "\""));
        assertEquals(ScriptResult.FAILED, scripts.execute("__chmod 600 \"" + base + "/none.txt\""));

        assertEquals(ScriptResult.OK, scripts.execute("del \"" + source + "\""));
        assertFalse(source.exists());
        assertEquals(ScriptResult.FAILED, scripts.execute("del \"" + source + "\""));

        assertEquals(ScriptResult.FAILED, scripts.execute("rd \"" + base + "/a/b/source.txt\""));
        assertEquals(ScriptResult.OK, scripts.execute("rmdir \"" + base + "\""));
        assertFalse(base.exists());
        assertEquals(ScriptResult.FAILED, scripts.execute("rmdir"));
        // The enterprise folder's numbered folders: the host has no /enterprise/usr, nothing to remove.
        assertEquals(ScriptResult.OK, scripts.execute("clearenterprise"));
    }

    /** rmdir removes a link in the directory, not what the link points to. */
    @Test
    public void rmdirLeavesWhatALinkPointsTo() throws Exception {
        File outside = new File(agent.application().getFilesDir(), "outside");
        File kept = new File(outside, "kept.txt");
        assertTrue(outside.mkdirs());
        Files.write(kept.toPath(), "payload".getBytes(StandardCharsets.UTF_8));
        File base = new File(agent.application().getFilesDir(), "linked");
        assertTrue(base.mkdirs());
        Files.createSymbolicLink(new File(base, "link").toPath(), outside.toPath());

        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("rmdir \"" + base + "\""));
        assertFalse(base.exists());
        assertTrue(kept.exists());
    }
}
