package app.tethering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothPan;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import app.featurecontrol.FeatureSetBinding;
import app.featurecontrol.FeatureStateListener;
import app.featurecontrol.PolicyStep;
import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * DisableWifiTethering and DisableBTTethering on a plain device whose agent is platform-signed (API 26 up: the
 * feature-control-tethering module's WifiTetheringEnabler and BluetoothTetheringDisabler): applied, the hotspot and the
 * Bluetooth tether are stopped, and stopped again when the device reports them back (the access point's and the tether
 * state's broadcasts); lifted, nothing is turned back on and a tether that comes up stays. The feature set is walked as
 * FeatureControlPolicy walks its one set.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HotspotTetheringRestrictionTest.BluetoothPanDevice.class,
        shadows = {HotspotTetheringRestrictionTest.HotspotShadow.class, HotspotTetheringRestrictionTest.AccessPointShadow.class})
public class HotspotTetheringRestrictionTest {
    /** Bluetooth on, with its PAN profile to hand, before the program starts. */
    public static class BluetoothPanDevice extends AllTetheringRestrictionTest.PlatformSignedAgent {
        @Override
        public void onCreate() {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            shadowOf(adapter).setEnabled(true);
            shadowOf(adapter).setProfileProxy(BluetoothTetheringController.PAN_PROFILE_ID, Shadow.newInstanceOf(BluetoothPan.class));
            super.onCreate();
        }
    }

    /** A device that tethers over Wi-Fi (wlan0) and Bluetooth (bt-pan), both tethered. Records what is started and stopped. */
    @Implements(ConnectivityManager.class)
    public static class HotspotShadow extends ShadowConnectivityManager {
        static final List<Integer> stopped = Collections.synchronizedList(new ArrayList<>());
        static final List<Integer> started = Collections.synchronizedList(new ArrayList<>());

        @Implementation
        protected boolean isTetheringSupported() {
            return true;
        }

        @Implementation
        protected String[] getTetherableUsbRegexs() {
            return new String[0];
        }

        @Implementation
        protected String[] getTetherableWifiRegexs() {
            return new String[]{"wlan\\d"};
        }

        @Implementation
        protected String[] getTetherableBluetoothRegexs() {
            return new String[]{"bt-pan"};
        }

        @Implementation
        protected String[] getTetheredIfaces() {
            return new String[]{"wlan0", "bt-pan"};
        }

        @Implementation
        protected void stopTethering(int type) {
            stopped.add(type);
        }

        @Implementation
        protected void startTethering(int type, boolean showProvisioningUi, ConnectivityManager.OnStartTetheringCallback callback) {
            started.add(type);
        }
    }

    /** The hotspot is on. */
    @Implements(WifiManager.class)
    public static class AccessPointShadow extends ShadowWifiManager {
        @Implementation
        protected boolean isWifiApEnabled() {
            return true;
        }
    }

    @Rule
    public final AgentStart agent = new AgentStart();

    private Set<PolicyStep> featureSet;

    @Test
    public void theHotspotAndTheBluetoothTetherAreStoppedWhileRestricted() throws Exception {
        WifiConfiguration hotspot = new WifiConfiguration();
        hotspot.SSID = "Phone";
        agent.application().getSystemService(WifiManager.class).setWifiApConfiguration(hotspot);
        featureSet = agent.injector().getInstance(Key.get(new TypeLiteral<Set<PolicyStep>>() { }, FeatureSetBinding.class));
        // The Bluetooth step finds the adapter and its PAN profile on the handler it was built with.
        BluetoothTetheringFeature bluetooth = agent.get(BluetoothTetheringFeature.class);
        ServerCheckInTest.await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return bluetooth.getBluetoothProfile() != null;
        });
        HotspotShadow.stopped.clear();

        apply("1");
        assertEquals(Arrays.asList(ConnectivityManager.TETHERING_WIFI, ConnectivityManager.TETHERING_BLUETOOTH), sortedStops());

        HotspotShadow.stopped.clear();
        broadcast(new Intent(WifiManager.WIFI_AP_STATE_CHANGED_ACTION));
        assertEquals(Arrays.asList(ConnectivityManager.TETHERING_WIFI), sortedStops());

        HotspotShadow.stopped.clear();
        broadcast(new Intent(ConnectivityManager.ACTION_TETHER_STATE_CHANGED)
                .putStringArrayListExtra("tetherArray", new ArrayList<>(Arrays.asList("bt-pan"))));
        assertTrue(sortedStops().contains(ConnectivityManager.TETHERING_BLUETOOTH));

        HotspotShadow.stopped.clear();
        apply("0");
        broadcast(new Intent(WifiManager.WIFI_AP_STATE_CHANGED_ACTION));
        broadcast(new Intent(ConnectivityManager.ACTION_TETHER_STATE_CHANGED)
                .putStringArrayListExtra("tetherArray", new ArrayList<>(Arrays.asList("bt-pan"))));
        assertEquals(Collections.emptyList(), sortedStops());
        assertEquals(Collections.emptyList(), HotspotShadow.started);
    }

    private void apply(String value) {
        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute(
                "writeprivateprofstring DeviceFeature DisableWifiTethering " + value + "\n"
                        + "writeprivateprofstring DeviceFeature DisableBTTethering " + value));
        FeatureStateListener features = agent.get(FeatureStateListener.class);
        featureSet.forEach(features::refreshFeature);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void broadcast(Intent intent) {
        agent.application().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<Integer> sortedStops() {
        List<Integer> stops;
        synchronized (HotspotShadow.stopped) {
            stops = new ArrayList<>(HotspotShadow.stopped);
        }
        Collections.sort(stops);
        return stops;
    }
}
