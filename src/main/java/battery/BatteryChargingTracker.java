package battery;

/**
 * Reports the device's charging state changes as lockdown events while lockdown is on.
 */
public interface BatteryChargingTracker {
    void start();

    void stop();
}
