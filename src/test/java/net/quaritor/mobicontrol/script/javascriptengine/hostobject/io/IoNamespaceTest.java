package net.quaritor.mobicontrol.script.javascriptengine.hostobject.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.start.AgentStart;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The JavaScript io namespace (mobicontrol.io): File writes, reads, copies, renames, lists and
 * deletes files; its failures are io errors with their status codes; ZipFile zips and unzips,
 * reporting to the script's callback.
 */
@RunWith(RobolectricTestRunner.class)
public class IoNamespaceTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private String js(String script) {
        ScriptResult result = agent.get(ScriptService.class).execute("#!/usr/bin/env js\n" + script);
        assertEquals(result.getDescription(), ScriptResult.OK, result);
        return result.getDescription();
    }

    private static String code(String call) {
        return "try { " + call + "; 'no error' } catch (e) { '' + e.statusCode }";
    }

    @Test
    public void filesFromScripts() throws Exception {
        File dir = new File(agent.application().getFilesDir(), "io");
        assertTrue(dir.mkdirs());
        String d = dir.getAbsolutePath();

        assertEquals("true", js("var f = new mobicontrol.io.File('" + d + "/a.txt'); f.createFile()"));
        js("new mobicontrol.io.File('" + d + "/a.txt').writeText('hello')");
        assertEquals("hello", new String(Files.readAllBytes(new File(dir, "a.txt").toPath()), StandardCharsets.UTF_8));
        assertEquals("hello 5 true", js("var f = new mobicontrol.io.File('" + d + "/a.txt');"
                + " f.readText() + ' ' + f.size + ' ' + f.isNormalFile"));

        js("new mobicontrol.io.File('" + d + "/a.txt').copyTo(new mobicontrol.io.File('" + d + "/b.txt'))");
        assertEquals("true", js("var io = mobicontrol.io;"
                + " new io.File('" + d + "/a.txt').contentEquals(new io.File('" + d + "/b.txt'))"));
        js("new mobicontrol.io.File('" + d + "/b.txt').renameTo(new mobicontrol.io.File('" + d + "/c.txt'))");
        assertEquals("a.txt,c.txt", js("new mobicontrol.io.File('" + d + "').listFiles()"
                + ".map(function (f) { return f.path.substring(f.path.lastIndexOf('/') + 1); }).sort().join(',')"));
        assertEquals("true false", js("var f = new mobicontrol.io.File('" + d + "/c.txt'); f.delete() + ' ' + f.exists"));

        // failures reach the script as io errors with their status codes
        assertEquals("FILE_NOT_FOUND", js(code("new mobicontrol.io.File('" + d + "/none.txt').readText()")));
        assertEquals("CANNOT_OVERWRITE", js(code("new mobicontrol.io.File('" + d + "/a.txt')"
                + ".copyTo(new mobicontrol.io.File('" + d + "/a.txt'))")));
        assertEquals("CIRCULAR_COPY", js(code("new mobicontrol.io.File('" + d + "')"
                + ".copyTo(new mobicontrol.io.File('" + d + "/inside'))")));
        assertEquals("NOT_A_DIRECTORY", js(code("new mobicontrol.io.File('" + d + "/a.txt').listFiles()")));
        assertEquals("true", js("try { new mobicontrol.io.File('" + d + "/none.txt').readText() }"
                + " catch (e) { '' + (e instanceof mobicontrol.io.IoError"
                + " && e.statusCode == mobicontrol.io.IoStatusCode.FILE_NOT_FOUND) }"));
        Files.write(new File(dir, "bin").toPath(), new byte[]{(byte) 0xff, (byte) 0xfe, 0});
        assertEquals("INVALID_FILE_TYPE", js(code("new mobicontrol.io.File('" + d + "/bin').readText()")));
        // an existing directory is no error for createDirectory; an existing file is for createFile
        assertEquals("false", js("new mobicontrol.io.File('" + d + "').createDirectory()"));
        assertEquals("NOT_A_NORMAL_FILE", js(code("new mobicontrol.io.File('" + d + "').createFile()")));

        // zip and unzip report to the callback; the script ends after it ran
        js("var io = mobicontrol.io; new io.ZipFile('" + d + "/z.zip').zip([new io.File('" + d + "/a.txt')],"
                + " function (r) { if (r.error) throw r.error.message; })");
        js("var io = mobicontrol.io; new io.ZipFile('" + d + "/z.zip').unzip(new io.File('" + d + "/out'),"
                + " function (r) { if (r.error || r.zipFile.path != '" + d + "/z.zip') throw 'unzip failed'; })");
        assertEquals("hello", new String(Files.readAllBytes(new File(dir, "out/a.txt").toPath()), StandardCharsets.UTF_8));
        ScriptResult bad = agent.get(ScriptService.class).execute("#!/usr/bin/env js\nvar io = mobicontrol.io;"
                + " new io.ZipFile('" + d + "/a.txt').unzip(new io.File('" + d + "/out2'),"
                + " function (r) { throw '' + r.error.statusCode; })");
        assertEquals(ScriptResult.FAILED, bad);
        assertTrue(bad.getDescription(), bad.getDescription().contains("INVALID_FILE_TYPE"));
        assertFalse(new File(dir, "out2").exists());
    }
}
