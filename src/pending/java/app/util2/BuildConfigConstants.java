package app.util2;

/**
 * Source of device state such as battery, locale and screen size.
 */
public interface BuildConfigConstants {
    String getVendor();
    boolean isSecure();
    String getSoftwareVersion();
    int getBatteryLevel();
    String getLocale();
    boolean isCharging();
    int getScreenWidth();
    int getScreenHeight();
}
