package net.quaritor.mobicontrol.script.javascriptengine.hostobject.packages;

import static org.junit.Assert.assertTrue;

import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The JavaScript packages namespace: installing a package file that is not there fails at once,
 * and the script's callback gets the file's status and the package's name.
 */
@RunWith(RobolectricTestRunner.class)
public class PackagesNamespaceTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void installOfAMissingPackage() {
        ScriptResult result = agent.get(ScriptService.class).execute("#!/usr/bin/env js\n"
                + "mobicontrol.packages.install('/sdcard/none.pcg', function (r) {"
                + " throw 'status ' + r.statusCode + ' ' + r.isFailed + ' ' + r.packageName; })");
        assertTrue(result.getDescription(), result.getDescription().contains("status FILE_NOT_FOUND true /sdcard/none.pcg"));
    }
}
