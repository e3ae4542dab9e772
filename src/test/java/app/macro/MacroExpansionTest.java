package app.macro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentResolver;
import android.os.Build;
import android.provider.Settings;

import app.accounts.DeployServerManager;
import app.script.RecordStore;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import app.storage2.PathProvider;

import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * %macros% in the arguments of a script line are replaced by the device's values before the
 * command runs; names that no macro has stay as written. Custom attributes expand from what the
 * server wrote to the device. The deployment server list names each configured server once; the
 * personalized device name is the one the user gave the device in Android's settings.
 */
@RunWith(RobolectricTestRunner.class)
public class MacroExpansionTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void scriptArgumentsAreExpanded() {
        ScriptService scripts = agent.get(ScriptService.class);
        String packages = agent.get(PathProvider.class).getPkgDirectory();
        assertFalse(packages.isEmpty());

        // the body of a record block is the record_end command's argument, so it is expanded too
        assertEquals(ScriptResult.OK, scripts.execute("record_start m1\npkg=%PKG%;%pkg% left=%NO_SUCH_MACRO%\nrecord_end m1"));
        assertEquals("pkg=" + packages + ";" + packages + " left=%NO_SUCH_MACRO%\n",
                agent.get(RecordStore.class).getRecordBlob("m1"));

        MacroExpander expander = agent.get(MacroExpander.class);
        assertEquals("at " + packages, expander.expand("at %Pkg%"));

        // custom attributes that the server wrote to the device expand by name; unknown ones vanish
        agent.get(SettingsStorage.class).setValue(SettingsKey.of("CustomAttr", "Dept"), StorageValue.of("Sales"));
        assertEquals("dept=Sales other=", expander.expand("dept=%CustomAttr:Dept% other=%CustomAttr:Floor%"));

        // a server that the settings name twice is listed once
        agent.get(SettingsStorage.class).setValue(DeployServerManager.deployKeyAt(1), StorageValue.of("ds.example:5494"));
        agent.get(SettingsStorage.class).setValue(DeployServerManager.deployKeyAt(2), StorageValue.of("ds.example:5494"));
        assertEquals("servers=ds.example:5494", expander.expand("servers=%MCDSLIST%"));

        // the device's name from Android's settings: the global one, else the system one when the global one only
        // repeats the model
        ContentResolver resolver = agent.application().getContentResolver();
        Settings.Global.putString(resolver, "device_name", Build.MODEL);
        Settings.System.putString(resolver, "device_name", "Front desk");
        assertEquals("name=Front desk", expander.expand("name=%personalized_device_name%"));
    }

    /** A value holding a dollar sign or a backslash expands as it is written. */
    @Test
    public void dollarSignsAndBackslashesInValuesExpandAsWritten() {
        MacroExpander expander = agent.get(MacroExpander.class);
        agent.get(SettingsStorage.class).setValue(SettingsKey.of("CustomAttr", "Price"), StorageValue.of("$5\\unit"));
        Settings.Global.putString(agent.application().getContentResolver(), "device_name", "Till $1");
        assertEquals("price=$5\\unit name=Till $1", expander.expand("price=%CustomAttr:Price% name=%personalized_device_name%"));
    }
}
