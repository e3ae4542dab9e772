package net.quaritor.mobicontrol.ui.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The access-point list screen: the networks in sight are listed under "Available networks"; the
 * user taps a WPA network, types its password in the dialog and confirms, and the network becomes a
 * configured network of the platform; the add button adds a named network (a nameless one is refused).
 */
@RunWith(RobolectricTestRunner.class)
public class ApListScreenTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private static ScanResult inSight(String ssid, String capabilities, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.capabilities = capabilities;
        result.level = level;
        return result;
    }

    private static List<String> texts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.wifi_ap_name);
            texts.add(String.valueOf((name != null ? name : (TextView) row.findViewById(R.id.title)).getText()));
        }
        return texts;
    }

    @Test
    public void aTappedNetworkIsJoinedWithTheTypedPassword() {
        agent.injector();
        WifiManager wifiManager = (WifiManager) agent.application().getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
        List<ScanResult> scan = new ArrayList<>();
        scan.add(inSight("Guest", "[ESS]", -80));
        scan.add(inSight("Corp", "[WPA2-PSK-CCMP][ESS]", -50));
        shadowOf(wifiManager).setScanResults(scan);

        ApListActivity screen = Robolectric.buildActivity(ApListActivity.class).setup().get();
        agent.application().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        ShadowLooper.idleMainLooper();
        RecyclerView list = screen.findViewById(R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals(List.of("Available networks", "Corp", "Guest"), texts(list));

        list.getChildAt(1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals("Corp", String.valueOf(((TextView) dialog.findViewById(R.id.wifi_network_name)).getText()));
        ((EditText) dialog.findViewById(R.id.wifi_password)).setText("secret123");
        pressOk(dialog);

        List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
        assertEquals(1, networks.size());
        assertEquals("\"Corp\"", networks.get(0).SSID);
        assertEquals("\"secret123\"", networks.get(0).preSharedKey);
        assertFalse(dialog.isShowing());

        // the add button: a network without a name is refused, an open network "Lab" is added
        screen.findViewById(R.id.fab).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        pressOk(add);
        assertTrue(add.isShowing());
        assertNotNull(((TextInputLayout) add.findViewById(R.id.wifi_network_name_layout)).getError());
        ((EditText) add.findViewById(R.id.wifi_network_name)).setText("Lab");
        pressOk(add);
        assertFalse(add.isShowing());
        assertEquals(2, wifiManager.getConfiguredNetworks().size());
        assertEquals("\"Lab\"", wifiManager.getConfiguredNetworks().get(1).SSID);
    }

    /** The screen's Wi-Fi switch turns the radio off, and on again. */
    @Test
    public void theSwitchTurnsWifiOffAndOn() throws Exception {
        agent.injector();
        WifiManager wifiManager = (WifiManager) agent.application().getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
        ApListActivity screen = Robolectric.buildActivity(ApListActivity.class).setup().get();

        screen.findViewById(R.id.switch_wifi).performClick();
        ServerCheckInTest.await(() -> !wifiManager.isWifiEnabled());
        screen.findViewById(R.id.switch_wifi).performClick();
        ServerCheckInTest.await(wifiManager::isWifiEnabled);
    }

    /** Taps the dialog's OK button (the builders draw their buttons into buttonsContainer). */
    private void pressOk(Dialog dialog) {
        LinearLayout buttons = dialog.findViewById(R.id.buttonsContainer);
        String ok = agent.application().getString(R.string.messagebox_ok);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View button = buttons.getChildAt(i);
            if (ok.equalsIgnoreCase(String.valueOf(((TextView) button.findViewById(R.id.text)).getText()))) {
                button.performClick();
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
