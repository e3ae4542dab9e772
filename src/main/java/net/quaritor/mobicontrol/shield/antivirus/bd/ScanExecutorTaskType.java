package net.quaritor.mobicontrol.shield.antivirus.bd;

/**
 * The kinds of work the scan executor runs.
 */
public enum ScanExecutorTaskType {
    ACTIVE_PROTECTION,
    REMOVABLE_STORAGE_SCAN,
    NON_REMOVABLE_STORAGE_SCAN
}
