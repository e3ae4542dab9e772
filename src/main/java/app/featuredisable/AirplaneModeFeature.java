/*
 * Ties the DisableAirplaneMode setting to AirplaneModeControl: setFeatureState applies or removes
 * the airplane-mode restriction, and currentFeatureState reads back the negated
 * isRestrictionActive result. Exceptions from the control propagate to the caller.
 */
package app.featuredisable;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

import app.featurecontrol.AirplaneModeControl;
import app.featurecontrol.FeatureControlException;
import app.settings.SettingsStorage;

public class AirplaneModeFeature extends SettingsBooleanFeature {
  private final AirplaneModeControl airplaneModeManager;

  @Inject
  public AirplaneModeFeature(AirplaneModeControl airplaneModeManager,
                             SettingsStorage settingsStorage) {
    // The base class receives the storage and a key built from DisableAirplaneMode; features in
    // this package differ mainly in that key and the device call they wrap.
    super(settingsStorage, DeviceFeature.createKey("DisableAirplaneMode"));
    this.airplaneModeManager = airplaneModeManager;
  }

  @Override
  public void setFeatureState(boolean enabled) throws FeatureControlException {
    // Feature enabled means airplane mode is restricted, so true maps to applyRestriction().
    if (enabled) {
      airplaneModeManager.applyRestriction();
    } else {
      airplaneModeManager.removeRestriction();
    }
  }

  @Override
  public Boolean currentFeatureState() throws FeatureControlException {
    return !airplaneModeManager.isRestrictionActive();
  }
}
