package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

/**
 * State of the scheduled polling task.
 */
enum TaskState {
    DISABLED,
    RUNNING,
    PAUSED
}
