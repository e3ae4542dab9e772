/*
 * Maps the DisableMockLocations setting onto MockLocationSetting with inversion: setting the
 * feature true turns mock locations off, and the feature reads as true while they are off.
 * FeatureControlException from the setting propagates unchanged.
 */
package app.featuredisable;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

import app.featurecontrol.FeatureControlException;
import app.featurecontrol.MockLocationSetting;
import app.settings.SettingsStorage;

public class MockLocationsFeature extends SettingsBooleanFeature {
  private final MockLocationSetting mockLocationManager;

  @Inject
  public MockLocationsFeature(MockLocationSetting mockLocationManager,
                              SettingsStorage settingsStorage) {
    super(settingsStorage, DeviceFeature.createKey("DisableMockLocations"));
    this.mockLocationManager = mockLocationManager;
  }

  @Override
  public void setFeatureState(boolean enabled) throws FeatureControlException {
    // For example, setFeatureState(true) calls setMockLocationsEnabled(false).
    mockLocationManager.setMockLocationsEnabled(!enabled);
  }

  @Override
  public Boolean currentFeatureState() throws FeatureControlException {
    return !mockLocationManager.isMockLocationsEnabled();
  }
}
