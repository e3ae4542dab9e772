package battery;

/**
 * The battery level in percent, whether it charges, from what, and whether the device is docked.
 */
public final class BatteryChargingInfo {
    private final int level;
    private final boolean charging;
    private final PowerSource powerSource;
    private final boolean docked;

    public BatteryChargingInfo(int level, boolean charging, PowerSource powerSource, boolean docked) {
        this.level = level;
        this.charging = charging;
        this.powerSource = powerSource;
        this.docked = docked;
    }

    public int getLevel() {
        return level;
    }

    public boolean isCharging() {
        return charging;
    }

    public PowerSource getPowerSource() {
        return powerSource;
    }

    public boolean isDocked() {
        return docked;
    }

    @Override
    public String toString() {
        return "BatteryChargingInfo{level=" + level + ", charging=" + charging + ", powerSource=" + powerSource
                + ", docked=" + docked + '}';
    }
}
