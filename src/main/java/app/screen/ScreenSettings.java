/*
 * Screen controls; the Object-returning methods hand back result values, which
 * UnsupportedScreenSettingsManager fills with failures.
 */
package app.screen;

public interface ScreenSettings {
  void setScreenRotationEnabled(boolean enabled);

  Object setAutoBrightnessEnabled(boolean enabled);

  Object setBrightness(int brightnessValue);

  Object getBrightness();

  void setScreenOffTimeout(long screenOffTimeoutValue);

  Object getScreenOffTimeout();
}
