/*
 * Implements RestrictionFeature over the device SDK Control: enable and disable both route through
 * applyScreenCaptureState, and isEnabled reads the same screen-capture flag back, so true means
 * capture is allowed.
 */
package app.featuredisable;

import com.google.inject.Inject;

import device.sdk.Control;

import app.featurecontrol.RestrictionFeature;

public class DeviceControlScreenCapture implements RestrictionFeature {
  private final Control deviceControl;

  @Inject
  public DeviceControlScreenCapture(Control control) {
    this.deviceControl = control;
  }

  private void applyScreenCaptureState(boolean enabled) {
    deviceControl.setEnabledScreenCapture(enabled);
  }

  @Override
  public boolean isEnabled() {
    return deviceControl.isEnabledScreenCapture();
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
