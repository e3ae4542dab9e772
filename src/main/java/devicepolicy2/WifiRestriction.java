/*
 * Binds the DisableWifi feature to the HandlerObserverFeature base, passing the default state, the
 * Wi-Fi state-changed broadcast action and the broadcast helper. Device state is read and changed
 * through WifiController.
 */
package devicepolicy2;

import android.net.wifi.WifiManager;
import android.os.Handler;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BroadcastReceiverDeviceFeatureHelper;
import net.quaritor.mobicontrol.featurecontrol.EnumFeature;
import net.quaritor.mobicontrol.featurecontrol.HandlerObserverFeature;

import app.featurecontrol.FeatureControlException;
import app.settings.SettingsStorage;
import wifi.WifiController;

/**
 * Controls the Wi-Fi state based on a policy.
 */
public class WifiRestriction extends HandlerObserverFeature {

    private final WifiController wifiController;

    @Inject
    public WifiRestriction(
            final Handler handler,
            final WifiController wifiController,
            final SettingsStorage settingsStorage,
            BroadcastReceiverDeviceFeatureHelper broadcastReceiverDeviceFeatureHelper) {
        super(handler, settingsStorage, "DisableWifi", EnumFeature.DEFAULT_STATE, WifiManager.WIFI_STATE_CHANGED_ACTION, broadcastReceiverDeviceFeatureHelper);
        this.wifiController = wifiController;
    }

    @Override
    public boolean isEnabled() throws FeatureControlException {
        // Every call starts a scan. A false result is taken to mean Wi-Fi is unsupported, and the
        // exception is thrown before the radio state is read.
        if (!wifiController.startScan()) {
            throw new FeatureControlException("Wi-Fi is not supported");
        }
        // Reached only after a scan starts, and reports whether the radio is currently on.
        return wifiController.isWifiOn();
    }

    @Override
    protected void onObserverStateChanged(final boolean enabled) throws FeatureControlException {
        // A false return from setWifiEnabled2 becomes a FeatureControlException, so the caller
        // learns the policy was not applied.
        if (!wifiController.setWifiEnabled2(enabled)) {
            throw new FeatureControlException("Failed to apply Wi-Fi state policy");
        }
    }

}
