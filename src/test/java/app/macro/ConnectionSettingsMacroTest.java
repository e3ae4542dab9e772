package app.macro;

import static org.junit.Assert.assertEquals;

import app.accounts.ConnectionSettings;
import app.script.RecordStore;
import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The connection settings' macros in a script line: the device id and the site name that the
 * started program's ConnectionSettings hold (commconfig.ConnectionSettingsModule, bound at the
 * start with the cluster).
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionSettingsMacroTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void deviceIdAndSiteNameExpandInScripts() {
        ConnectionSettings settings = agent.get(ConnectionSettings.class);
        settings.setDeviceId("AND-0042");
        settings.setSiteName("Head office");
        assertEquals("AND-0042|Head office\n", record("%deviceid%|%mcsitename%"));
    }

    private String record(String line) {
        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("record_start t\n" + line + "\nrecord_end t"));
        return agent.get(RecordStore.class).getRecordBlob("t");
    }
}
