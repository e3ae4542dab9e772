/*
 * Fans a single "DisableAllTethering" boolean setting out to the Bluetooth, Wi-Fi and USB
 * tethering features injected into it. setFeatureState stores the value, registers a log entry and
 * then passes the same value to each feature's applyFeatureState, in the order Bluetooth, Wi-Fi,
 * USB. currentFeatureState returns the stored field rather than querying the three features, so it
 * reflects the last value set on this instance.
 */
package app.tethering;

import com.google.inject.Inject;

import app.featurecontrol.FeatureControlException;
import app.logging.LogEntry;
import app.logging.LogRegistry;
import app.settings.SettingsStorage;
import app.util2.Preconditions2;

public class AllTetheringPolicy extends net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature {

    private final BluetoothTetheringFeature btTetheringFeature;
    private final WifiTetheringFeature wifiTetheringFeature;
    private final UsbTetheringPolicy usbTetheringFeature;
    /**
     * Holds only the last value passed to setFeatureState; it starts as false and is not read from
     * settings storage anywhere in this class.
     */
    private boolean enabled;

    @Inject
    public AllTetheringPolicy(
            BluetoothTetheringFeature btTetheringFeature,
            WifiTetheringFeature wifiTetheringFeature,
            UsbTetheringPolicy usbTetheringFeature, SettingsStorage settingsStorage) {
        super(settingsStorage, net.quaritor.mobicontrol.featurecontrol.DeviceFeature.createKey("DisableAllTethering"));
        Preconditions2.checkNotNullWithMessage(btTetheringFeature, "btTetheringFeature parameter can't be null.");
        Preconditions2.checkNotNullWithMessage(wifiTetheringFeature, "wifiTetheringFeature parameter can't be null.");
        Preconditions2.checkNotNullWithMessage(usbTetheringFeature, "usbTetheringFeature parameter can't be null.");
        this.btTetheringFeature = btTetheringFeature;
        this.wifiTetheringFeature = wifiTetheringFeature;
        this.usbTetheringFeature = usbTetheringFeature;
    }

    @Override
    public void setFeatureState(boolean enabled) throws FeatureControlException {
        this.enabled = enabled;
        LogRegistry.register(new LogEntry("DisableAllTethering", this.enabled));
        btTetheringFeature.applyFeatureState(enabled);
        wifiTetheringFeature.applyFeatureState(enabled);
        usbTetheringFeature.applyFeatureState(enabled);
    }

    @Override
    public Boolean currentFeatureState() {
        return this.enabled;
    }
}
