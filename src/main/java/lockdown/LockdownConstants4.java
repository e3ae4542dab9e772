/*
 * Holds the lock-task feature values that LockTaskFeatures combines. Each nonzero value is a
 * distinct single bit, so they can be ORed together and tested with AND.
 */
package lockdown;

public final class LockdownConstants4 {
    // the LockTaskFeature flags (LOCK_TASK_FEATURE_*) found in android.app.admin.DevicePolicyManager
    public static final int LOCK_TASK_FEATURE_NONE = 0;
    public static final int LOCK_TASK_FEATURE_SYSTEM_INFO = 0x1;
    public static final int LOCK_TASK_FEATURE_NOTIFICATIONS = 0x2;
    public static final int LOCK_TASK_FEATURE_HOME = 0x4;
    public static final int LOCK_TASK_FEATURE_OVERVIEW = 0x8;
    public static final int LOCK_TASK_FEATURE_GLOBAL_ACTIONS = 0x10;
    public static final int LOCK_TASK_FEATURE_KEYGUARD = 0x20;

    /**
     * Private, so the class cannot be instantiated.
     */
    private LockdownConstants4() {
    }
}
