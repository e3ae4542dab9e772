// Stand-in for the CPU usage that the Android Plus plug-in (an outside app) hands over through its
// service; the agent only passes it on, so no member of it is called.
package net.quaritor.mobicontrol.syvetro.appcontrol;

public class CpuUsageInfo {
}
