/*
 * Maps the DisableWiFiSettingsCasio setting onto the mdmwifi_on status of SettingStatusInterface,
 * inverted: setFeatureState(true) stores false, and the feature reads as true while that status is
 * false.
 */
package app.featuredisable;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

import app.featurecontrol.FeatureControlException;
import app.settings.SettingsStorage;
import devicepolicy.SettingStatusInterface;

public class WifiSettingsCasioFeature extends SettingsBooleanFeature {
  private final SettingStatusInterface wifiSettings;

  @Inject
  public WifiSettingsCasioFeature(SettingStatusInterface wifiSettings,
                               SettingsStorage settingsStorage) {

    super(settingsStorage, DeviceFeature.createKey("DisableWiFiSettingsCasio"));
    this.wifiSettings = wifiSettings;
  }

  @Override
  public void setFeatureState(boolean enabled) throws FeatureControlException {
    // Nothing is caught here, so any exception from the interface propagates to the caller.
    wifiSettings.putStatus2("mdmwifi_on", !enabled);
  }

  @Override
  public Boolean currentFeatureState() {
    return !wifiSettings.getStatus2("mdmwifi_on");
  }

}
