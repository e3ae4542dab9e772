// Stand-in for the battery statistics that the Android Plus plug-in (an outside app) hands over
// through its service; the agent only passes it on, so no member of it is called.
package net.quaritor.mobicontrol.syvetro.batterystats;

public class BatteryStatsInfo {
}
