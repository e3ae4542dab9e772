package net.quaritor.mobicontrol.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;

import app.script.ScriptResult;
import app.script.ScriptService;
import device.sysupdate.SystemUpdatePrefs;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A script's mobicontrol.os.installSystemUpdate on a fully managed device from Android 10
 * (Afw100SystemUpdateModule): the agent asks Android to install the update file as its device owner;
 * a file that is not there comes back as the script's FILE_NOT_FOUND error, and no update is left
 * recorded as pending.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AfwDeviceOwnerApplication.class)
public class AfwSystemUpdateScriptTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void aMissingUpdateFileIsTheScriptsError() {
        assertEquals(Afw100SystemUpdateManager.class, agent.get(SystemUpdateManager.class).getClass());
        String missing = new File(agent.application().getFilesDir(), "update.zip").getAbsolutePath();

        ScriptResult result = agent.get(ScriptService.class).execute("#!/usr/bin/env js\n"
                + "try { mobicontrol.os.installSystemUpdate(new mobicontrol.io.File('" + missing + "')); 'installed' }"
                + " catch (e) { e.statusCode + ' ' + (e.statusCode == mobicontrol.os.SystemUpdateErrorStatusCode.FILE_NOT_FOUND) }");
        assertEquals(result.getDescription(), ScriptResult.OK, result);
        assertEquals("FILE_NOT_FOUND true", result.getDescription());
        assertFalse(agent.get(SystemUpdatePrefs.class).isProcessed());
    }
}
