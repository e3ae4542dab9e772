/*
 * Supplies battery statistics and reports any failure to get them as a LoadException.
 */
package batterystats;

import net.quaritor.mobicontrol.syvetro.batterystats.BatteryStatsInfo;

import app.exceptions2.LoadException;

public interface BatteryStatsSource {
    BatteryStatsInfo getBatteryStatsInfo() throws LoadException;
}
