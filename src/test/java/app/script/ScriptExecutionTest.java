package app.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import java.util.Map;

import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A server script runs through the started program's script service: legacy lines go to the
 * commands bound under their keywords, a script with the js shebang goes to the JavaScript engine
 * with the "mobicontrol" API in scope.
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptExecutionTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void serverScriptsRunThroughTheScriptService() {
        ScriptService scripts = agent.get(ScriptService.class);
        Map<String, CommandRunner> commands = agent.injector().getInstance(
                Key.get(new TypeLiteral<Map<String, CommandRunner>>() { }, ScriptArgument.class));
        assertTrue(commands.containsKey("sleep"));
        assertTrue(commands.containsKey("rem"));

        // legacy script: comments and a zero sleep run; an unknown keyword fails the script
        assertEquals(ScriptResult.OK, scripts.execute("rem first line ; a comment\nsleep 0\r\nsleepex 0"));
        assertEquals(ScriptResult.FAILED, scripts.execute("sleep 0\nno_such_keyword 1"));

        // JavaScript: the engine evaluates the script with the mobicontrol root in scope
        ScriptResult js = scripts.execute("#!/usr/bin/env js\n'level ' + mobicontrol.apiLevel + ' ' + mobicontrol.apiVersion");
        assertEquals(ScriptResult.OK, js);
        assertEquals("level 1 1.0", js.getDescription());

        // an error thrown by the script fails it; host classes cannot be built by scripts
        ScriptResult thrown = scripts.execute("#!/usr/bin/env js\nthrow 'stopped here';");
        assertEquals(ScriptResult.FAILED, thrown);
        ScriptResult hidden = scripts.execute("#!/usr/bin/env js\nnew mobicontrol.Error();");
        assertEquals(ScriptResult.FAILED, hidden);
        assertTrue(hidden.getDescription(), hidden.getDescription().contains("cannot be called from a script"));
        // a .js source is JavaScript whatever its first line; a bad shebang line is not run
        ScriptRunOptions jsFile = new ScriptRunOptions.Builder().withSourceName("task.js").build();
        assertEquals(ScriptResult.OK, scripts.executeScript("var a = 1;", jsFile));
        assertEquals(ScriptResult.NOT_EXECUTABLE, scripts.executeScript("#!/usr/bin/env js x\n1", jsFile));
        // without it, that line is a legacy command that nothing handles
        assertEquals(ScriptResult.FAILED, scripts.execute("#!/usr/bin/env js x\n1"));
    }
}
