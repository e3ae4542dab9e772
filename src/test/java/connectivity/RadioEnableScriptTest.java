package connectivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.wifi.WifiManager;

import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The setradioenable script command turns the device's Wi-Fi radio off and on through the started
 * program's WifiController (the Wi-Fi modules, bound at the start with the cluster).
 */
@RunWith(RobolectricTestRunner.class)
public class RadioEnableScriptTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theCommandSwitchesTheWifiRadio() {
        ScriptService scripts = agent.get(ScriptService.class);
        WifiManager wifi = (WifiManager) agent.application().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);

        assertEquals(ScriptResult.OK, scripts.execute("setradioenable wifi 0"));
        assertFalse(wifi.isWifiEnabled());
        assertEquals(ScriptResult.OK, scripts.execute("setradioenable WIFI 1"));
        assertTrue(wifi.isWifiEnabled());
        // a radio it does not know, or a missing state, fails the command
        assertEquals(ScriptResult.FAILED, scripts.execute("setradioenable nfc 1"));
        assertEquals(ScriptResult.FAILED, scripts.execute("setradioenable wifi"));
        assertTrue(wifi.isWifiEnabled());
    }
}
