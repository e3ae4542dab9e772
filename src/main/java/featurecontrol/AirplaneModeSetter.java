/*
 * Sets the device's airplane mode on or off.
 */
package featurecontrol;

public interface AirplaneModeSetter {

    void setAirplaneMode2(boolean mode);
}
