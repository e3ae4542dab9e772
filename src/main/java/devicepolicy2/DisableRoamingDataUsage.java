/*
 * Feature named DisableRoamingDataUsage that hands ObservableSettingFeature its storage key, the
 * DATA_ROAMING settings key and an injected SettingsStore; all behaviour lives in that base class.
 */
package devicepolicy2;

import com.google.inject.Inject;

import app.featurecontrol.SettingsStore;
import app.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;

public class DisableRoamingDataUsage extends ObservableSettingFeature {
    @Inject
    public DisableRoamingDataUsage(SettingsStorage storage, SettingsStore store) {
        super(storage,
                DeviceFeature.createKey("DisableRoamingDataUsage"),
                SettingsKey.DATA_ROAMING,
                store);
    }
}
