package app.macro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import app.script.RecordStore;
import app.script.ScriptResult;
import app.script.ScriptService;

import net.quaritor.mobicontrol.BroadcastService;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * A script's %SSID% names the Wi-Fi network the device is on now: the network macros take the
 * network's values again at each connectivity change the agent hears (Android's broadcast, which
 * BroadcastService hands on to the bus), not only once at the start.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkMacroTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void aScriptsSsidIsTheWifiNetworkTheDeviceJoinedAfterTheStart() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        MacroExpander macros = agent.get(MacroExpander.class);

        // the device joins a Wi-Fi network after the start
        WifiManager wifi = agent.application().getSystemService(WifiManager.class);
        WifiInfo office = ShadowWifiInfo.newInstance();
        shadowOf(office).setSSID("Office");
        shadowOf(wifi).setConnectionInfo(office);
        String ssid = wifi.getConnectionInfo().getSSID();
        assertTrue(ssid.contains("Office"));

        // Android's connectivity change, as BroadcastService's work (which the platform runs) hands it on
        Intent work = new Intent(agent.application(), BroadcastService.class)
                .putExtra(BroadcastService.DATA_INTENT, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ReflectionHelpers.callInstanceMethod(Robolectric.buildService(BroadcastService.class).create().get(), "onHandleWork",
                ReflectionHelpers.ClassParameter.from(Intent.class, work));
        shadowOf(Looper.getMainLooper()).idle();
        ServerCheckInTest.await(() -> ssid.equals(macros.expand("%SSID%")));

        assertEquals(ScriptResult.OK, scripts.execute("record_start net\nssid=%ssid%\nrecord_end net"));
        assertEquals("ssid=" + ssid + "\n", agent.get(RecordStore.class).getRecordBlob("net"));
    }
}
