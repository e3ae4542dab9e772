package net.quaritor.mobicontrol.script.javascriptengine.hostobject.storage;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import app.script.ScriptResult;
import app.script.ScriptService;
import app.storage2.PathProvider;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The JavaScript storage and memory namespaces (mobicontrol.storage.internal, mobicontrol.memory):
 * the device's data partition's size and free bytes, the agent's data directory; a size of zero reaches the
 * memory namespace as null and the internal storage as 0.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageNamespaceTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private String js(String script) {
        ScriptResult result = agent.get(ScriptService.class).execute("#!/usr/bin/env js\n" + script);
        assertEquals(result.getDescription(), ScriptResult.OK, result);
        return result.getDescription();
    }

    @Test
    public void internalStorageAndMemoryFromScripts() {
        String device = Environment.getDataDirectory().getPath();
        ShadowStatFs.registerStats(device, 1000, 400, 250);

        assertEquals("4096000 1024000 4096000 1024000", js("var i = mobicontrol.storage.internal, m = mobicontrol.memory;"
                + " i.totalSpace + ' ' + i.availableSpace + ' ' + m.totalSpace + ' ' + m.availableSpace"));
        String data = agent.get(PathProvider.class).getDataDirectory();
        assertEquals(data.substring(0, data.length() - 1), js("mobicontrol.storage.internal.dataDirectory"));

        ShadowStatFs.registerStats(device, 0, 0, 0);
        assertEquals("0 null", js("mobicontrol.storage.internal.totalSpace + ' ' + mobicontrol.memory.totalSpace"));
    }
}
