/*
 * Immutable record of one parsed scheduled-script entry: its Schedule, its script name and two
 * flags, built only through the package-private create factory. ScheduledScriptStore leaves the
 * schedule null for on-reboot entries, which ScheduledScriptFeature runs at boot instead of
 * scheduling.
 */
package zalrevan;

import app.schedule.Schedule;

public final class ScheduleEntry {
  private final Schedule schedule;
  private final String scriptName;
  private final boolean onReboot;
  private final boolean notifyOnRun;

  /**
   * The parameter order puts notifyOnRun before onReboot, and both are booleans, so swapping them
   * at a call site still compiles.
   */
  private ScheduleEntry(Schedule schedule, String scriptName, boolean notifyOnRun, boolean onReboot) {
    this.schedule = schedule;
    this.scriptName = scriptName;
    this.notifyOnRun = notifyOnRun;
    this.onReboot = onReboot;
  }

  static ScheduleEntry create(final Schedule schedule, final String scriptName, final boolean notifyOnRun, final boolean onReboot) {
    return new ScheduleEntry(schedule, scriptName, notifyOnRun, onReboot);
  }

  public Schedule getSchedule() {
    return this.schedule;
  }

  public String getScriptName() {
    return this.scriptName;
  }

  public boolean isOnReboot() {
    return this.onReboot;
  }

  public boolean isNotifyOnRun() {
    return notifyOnRun;
  }
}
