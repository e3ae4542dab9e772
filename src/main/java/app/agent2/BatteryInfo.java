package app.agent2;

/**
 * Read-only battery queries. The units and the value returned when data is unavailable are up to
 * each implementation.
 */
public interface BatteryInfo {

    int getLevel();

    int getCapacity();

    int getStatus();

    /**
     * Returns true if battery is charging
     */
    boolean isCharging();

    boolean isPowerSaving();

    int getVoltage();

    int getTemperature();

    boolean isHealthy();

    String getChemistry();

    int getCycleCount();

    /**
     * Returns the serial number of the battery.
     *
     * @return The serial number of the battery.
     */
    String getSerialNumber();

    /**
     * Returns the part number of the battery.
     *
     * @return The part number of the battery.
     */
    String getPartNumber();

    boolean isBatteryPresent();

    boolean isPlugged();
}
