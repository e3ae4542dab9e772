/*
 * Implements RestrictionFeature by storing screen-capture permission in the screenshot_on status
 * through SettingStatusInterface, with no inversion; each change is first recorded in LogRegistry,
 * and isEnabled reads the same status back.
 */
package app.featuredisable;

import com.google.inject.Inject;

import app.featurecontrol.RestrictionFeature;
import app.logging.LogEntry;
import app.logging.LogRegistry;
import devicepolicy.SettingStatusInterface;

public class SettingsScreenCapture implements RestrictionFeature {

  private final SettingStatusInterface settings;

  @Inject
  public SettingsScreenCapture(SettingStatusInterface settings) {
    this.settings = settings;
  }

  private void applyScreenCaptureState(boolean enable) {
    LogRegistry.register(new LogEntry("DisableScreenCapture", enable));
    settings.putStatus2("screenshot_on", enable);
  }

  @Override
  public boolean isEnabled() {
    return settings.getStatus2("screenshot_on");
  }

  @Override
  public void disable() {
    applyScreenCaptureState(false);
  }

  @Override
  public void enable() {
    applyScreenCaptureState(true);
  }
}
