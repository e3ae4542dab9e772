/*
 * Supplies the battery macro value from BatteryInfo, which is queried again on each read.
 */
package app.macro;

import com.google.inject.Inject;

import app.agent2.BatteryInfo;

public class BatteryLevelMacro extends BaseMacro {

    private final BatteryInfo batteryInfo;

    @Inject
    public BatteryLevelMacro(BatteryInfo batteryInfo) {
        super("battery");

        this.batteryInfo = batteryInfo;
    }

    @Override
    public String getValue() {
        // When BatteryInfo reports the battery as not healthy, the macro expands to an empty
        // string and the level is never read.
        if (!batteryInfo.isHealthy()) {
            return "";
        }

        return String.valueOf(batteryInfo.getLevel());
    }
}
