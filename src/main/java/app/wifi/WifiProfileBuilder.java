/*
 * Template for turning WifiSettings2 into a platform-specific Wi-Fi profile of type T:
 * createProfile checks the SSID, asks the subclass for a fresh profile, applies base settings,
 * dispatches on the security mode to one configure method, and finishes with extras. Subclasses
 * supply the profile object and one method per security mode; the base and extras steps default to
 * doing nothing.
 */
package app.wifi;

import app.util2.Preconditions2;

import net.quaritor.mobicontrol.wifi.WiFiUtils;

import wifi.WifiSettings2;

public abstract class WifiProfileBuilder<T> implements WifiProfileFactory<T> {
  public static final String UNSUPPORTED_SECURITY = "Unsupported Wifi Security type";

  @Override
  public T createProfile(WifiSettings2 parameters) {
    // Settings for which hasSsid is false are rejected before any profile is created.
    Preconditions2.checkArgument(WiFiUtils.hasSsid(parameters), "WifiSettings param is not valid");
    T wifiProfile = newProfile();
    Preconditions2.checkNotNullWithMessage(wifiProfile, "Profile parameter can't be null.");
    // Base settings run before the mode-specific step, so a configure method can overwrite any
    // field set here.
    applyBaseSettings(parameters, wifiProfile);
      // A null security mode makes this switch throw NullPointerException; an enum constant
      // without a case reaches the default and throws IllegalStateException.
      switch (parameters.getWifiSecurity()) {
          case NONE:
              configureOpen(parameters, wifiProfile);
              break;
          case WEP:
              configureWep(parameters, wifiProfile);
              break;
          case WPA:
              configurePsk(parameters, wifiProfile);
              break;
          case WPA3:
              configureWpa3(parameters, wifiProfile);
              break;
          case EAP:
              configureEap(parameters, wifiProfile);
              break;
          case EAP_WPA3:
              configureEapWpa3(parameters, wifiProfile);
              break;
          case EAP_WPA3_192:
              configureEapWpa3192(parameters, wifiProfile);
              break;
          default:
              throw new IllegalStateException("Unexpected WifiSecurity mode: " + parameters.getWifiSecurity());
      }
    // Extras run last and are reached only when the security step did not throw.
    applyExtras(parameters, wifiProfile);
    return wifiProfile;
  }

  protected abstract T newProfile();

  protected void applyBaseSettings(WifiSettings2 parameters, T wifiProfile) {}

  protected void applyExtras(WifiSettings2 parameters, T wifiProfile) {}

  protected abstract void configureOpen(WifiSettings2 parameters, T wifiProfile);

  protected abstract void configureWep(WifiSettings2 parameters, T wifiProfile);

  protected abstract void configurePsk(WifiSettings2 parameters, T wifiProfile);

  protected abstract void configureWpa3(WifiSettings2 parameters, T wifiProfile);

  protected abstract void configureEap(WifiSettings2 parameters, T wifiProfile);

  protected abstract void configureEapWpa3(WifiSettings2 parameters, T wifiProfile);

  protected abstract void configureEapWpa3192(WifiSettings2 parameters, T wifiProfile);
}
