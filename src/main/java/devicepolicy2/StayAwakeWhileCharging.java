/*
 * Feature that hands ObservableSettingFeature a storage key built from its public name, the
 * STAY_AWAKE_WHILE_CHARGING settings key, and a SettingsStore injected under that same name.
 */
package devicepolicy2;

import com.google.inject.Inject;
import com.google.inject.name.Named;

import app.featurecontrol.SettingsStore;
import app.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;

public class StayAwakeWhileCharging extends ObservableSettingFeature {
    public static final String STAY_AWAKE_NAME = "StayAwakeWhileCharging";

    @Inject
    public StayAwakeWhileCharging(SettingsStorage storage, @Named(STAY_AWAKE_NAME) SettingsStore store) {
        super(storage,
                DeviceFeature.createKey(STAY_AWAKE_NAME),
                SettingsKey.STAY_AWAKE_WHILE_CHARGING,
                store);
    }
}
