/*
 * Maps the DisableCamera setting onto RestrictionController3 with no inversion: true calls enable,
 * false calls disable, and the current state is the controller's isEnabled value.
 */
package app.featuredisable;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

import app.featurecontrol.RestrictionController3;
import app.featurecontrol.FeatureControlException;
import app.settings.SettingsStorage;

public class CameraFeature extends SettingsBooleanFeature {
  /**
   * Package-private and not final, so code in the same package can replace it after construction.
   */
  RestrictionController3 cameraManager;

  @Inject
  public CameraFeature(RestrictionController3 cameraManager, SettingsStorage settingsStorage) {
    super(settingsStorage, DeviceFeature.createKey("DisableCamera"));
    this.cameraManager = cameraManager;
  }

  @Override
  public void setFeatureState(boolean enabled) throws FeatureControlException {
    if (enabled) {
      cameraManager.enable();
    } else {
      cameraManager.disable();
    }
  }

  @Override
  public Boolean currentFeatureState() {
    return cameraManager.isEnabled();
  }
}
