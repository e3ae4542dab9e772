/*
 * Concrete screen-capture feature: it binds ScreenCaptureFeatureBase to the DisableScreenCapture
 * key and to whichever RestrictionFeature the injector supplies, such as the device-specific
 * implementations in this package.
 */
package app.featuredisable;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AdminModeManager;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;

import app.featurecontrol.RestrictionFeature;
import app.settings.SettingsStorage;

public class ScreenCaptureFeature extends ScreenCaptureFeatureBase {

  @Inject
  public ScreenCaptureFeature(RestrictionFeature restrictionFeature, SettingsStorage settingsStorage, AdminModeManager adminModeManager) {
    super(restrictionFeature, settingsStorage, adminModeManager, DeviceFeature.createKey("DisableScreenCapture"));
  }
}
