/*
 * Reads five boolean settings from the DeviceFeature section of SettingsStorage and copies them
 * into a new RestrictionFlags on each readState call.
 */
package app.featurecontrol;

import com.google.inject.Inject;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.util2.Preconditions2;

public class DeviceFeatureStateReader {
    /**
     * The section name is shared with DisableBtTetheringFeature and DisableSdCardFeature, whose
     * public keys live in the same section.
     */
    public static final String featureName = "DeviceFeature";

    private static final SettingsKey bluetoothKey       = SettingsKey.of(featureName, "DisableBluetooth");
    private static final SettingsKey wifiKey            = SettingsKey.of(featureName, "DisableWifi");
    private static final SettingsKey cameraKey          = SettingsKey.of(featureName, "DisableCamera");
    private static final SettingsKey marketKey          = SettingsKey.of(featureName, "DisableAndroidMarket");
    private static final SettingsKey roamingWapPushKey  = SettingsKey.of(featureName, "DisableRoamingWapPushProcessing");

    private final SettingsStorage storage;

    @Inject
    public DeviceFeatureStateReader(SettingsStorage storage) {
        Preconditions2.checkNotNullWithMessage(storage, "storage parameter can't be null.");
        this.storage = storage;
    }

    public RestrictionFlags readState() {
        // A fresh RestrictionFlags is built on every call, so callers never share one; each setter
        // takes one key's value, and a key with no boolean value reads as false, so no DisableWifi
        // entry gives setEnabled(false).
        RestrictionFlags flags = new RestrictionFlags();
        flags.setLocked    (storage.get(bluetoothKey).asBoolean().or(false));
        flags.setEnabled   (storage.get(wifiKey).asBoolean().or(false));
        flags.setHidden    (storage.get(cameraKey).asBoolean().or(false));
        flags.setReadOnly  (storage.get(marketKey).asBoolean().or(false));
        flags.setVisible   (storage.get(roamingWapPushKey).asBoolean().or(false));
        return flags;
    }
}
