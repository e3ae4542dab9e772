/*
 * Abstraction for asking whether the device is in airplane mode.
 */
package device.snapshot;

public interface AirplaneModeChecker {
    boolean isAirplaneModeOn();
}
