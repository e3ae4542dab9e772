package lockdown.alarm;

/**
 * Handles the lockdown's backup alarm events. The lockdown module binds it unscoped; no class
 * calls a member of it.
 */
public class BackupAlarmEventHandler {
}
