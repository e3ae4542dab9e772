/*
 * Links the StayAwakeWhileCharging feature key to the STAY_AWAKE_WHILE_CHARGING setting through
 * ObservableSettingFeature, using the SettingsStore bound under the name StayAwakeWhileCharging.
 */
package devicepolicy2;

import com.google.inject.Inject;
import com.google.inject.name.Named;

import app.featurecontrol.SettingsStore;
import app.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;

public class StayAwakeWhileChargingRestriction extends ObservableSettingFeature {
    @Inject
    public StayAwakeWhileChargingRestriction(SettingsStorage settingsStorage, @Named("StayAwakeWhileCharging") final SettingsStore settingsStore) {
        super(settingsStorage, DeviceFeature.createKey("StayAwakeWhileCharging"), SettingsKey.STAY_AWAKE_WHILE_CHARGING, settingsStore);
    }
}
