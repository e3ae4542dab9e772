package app.script;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.util2.DeviceOperationException;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules that a legacy script line is read by, and how a script's language is told.
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptParsingRulesTest {

    private static String[] tokens(ScriptCommandDescriptor command) {
        return command.getAllTokens();
    }

    @Test
    public void linesSplitIntoQuotedEscapedFieldsAndCommentsEnd() {
        List<ScriptCommandDescriptor> commands = ScriptCommandParser.parse(
                "writeprivateprofstring \"My Section\" 'a key' value ; trailing comment\r\n"
                        + "; a comment line\n"
                        + "\n"
                        + "log -i \"a\\\"b\" c\\x\r"
                        + "notify kiosk off\n");
        assertEquals(3, commands.size());
        // "notify kiosk off" runs before every other command
        assertArrayEquals(new String[]{"notify", "kiosk", "off"}, tokens(commands.get(0)));
        assertArrayEquals(new String[]{"writeprivateprofstring", "My Section", "a key", "value"}, tokens(commands.get(1)));
        // in quotes a backslash keeps a quote literally; elsewhere it is an ordinary character
        assertArrayEquals(new String[]{"log", "-i", "a\"b", "c\\x"}, tokens(commands.get(2)));
        assertEquals("writeprivateprofstring", commands.get(1).getName());
        assertArrayEquals(new String[]{"My Section", "a key", "value"}, commands.get(1).getArguments());

        assertTrue(ScriptCommandParser.parse("   \n ; only a comment\n").isEmpty());
    }

    @Test
    public void anUnclosedQuoteEndingInABackslashKeepsIt() {
        List<ScriptCommandDescriptor> commands = ScriptCommandParser.parse("cd \"C:\\temp\\");
        assertArrayEquals(new String[]{"cd", "C:\\temp\\"}, tokens(commands.get(0)));
    }

    @Test
    public void javaScriptIsToldBySourceNameOrLeadingShebang() {
        assertTrue(ScriptDispatcher.isJavaScript("var a;", "job.js"));
        assertFalse(ScriptDispatcher.isJavaScript("var a;", "job.JS"));
        assertTrue(ScriptDispatcher.isJavaScript("#!/usr/bin/env js  \nvar a;", "UserScript"));
        assertTrue(ScriptDispatcher.isJavaScript("insideagent #!/usr/bin/env js\nvar a;", "UserScript"));
        assertFalse(ScriptDispatcher.isJavaScript("rem\n#!/usr/bin/env js\nvar a;", "UserScript"));
        assertFalse(ScriptDispatcher.isJavaScript("#!/usr/bin/env js", "UserScript"));
    }

    @Test
    public void threeOrFourTokenCommandsParse() throws DeviceOperationException {
        CommandParser.ParsedCommand command = new CommandParser().parse(new String[]{"Scan+Wedge", "ON", "Barcode", "s,p,e,x"});
        assertEquals("scan_wedge", command.getCommandName());
        assertEquals("on", command.getArgument());
        assertEquals("Barcode", command.getCategory());
        assertEquals("s", command.getSuffix());
        assertEquals("p", command.getPrefix());
        assertEquals("e", command.getExtra());
        assertEquals("", new CommandParser().parse(new String[]{"a", "b", "c"}).getSuffix());
        for (String[] bad : new String[][]{{"a", "b"}, {"a", "b", "c", "d", "e"}}) {
            try {
                new CommandParser().parse(bad);
                fail("parsed " + bad.length + " tokens");
            } catch (DeviceOperationException expected) {
                // expected
            }
        }
    }
}
