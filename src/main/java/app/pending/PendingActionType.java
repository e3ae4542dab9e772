/*
 * Lists each kind of pending action with fixed traits: a default priority, whether it blocks, a
 * display mode, whether it is restrictive, and whether it buzzes on refresh. PendingActionDao
 * stores the constant's name, restores it through forName, and compares the stored priority with
 * getPriority to decide whether to override it. The display queries are answered by the
 * DisplayMode each constant was given.
 */
package app.pending;

import com.google.common.base.Optional;

import app.util2.Enums;

public enum PendingActionType {
    /**
     * Constructor order is priority, blocking, display mode, restrictive, buzz on refresh, so the
     * fourth argument is the restrictive flag. Example: DRAW_OVER_PERMISSION_GRANT is blocking,
     * not restrictive, and buzzes on refresh.
     */
    DS_AUTH(0, true, DisplayMode.DISPLAY_ITEM, true, true),
    DS_AUTH_SSO(0, true, DisplayMode.DISPLAY_ITEM, true, true),
    TC_TYPE(3, true, DisplayMode.DISPLAY_ITEM, true, true),
    DEVICE_ADMIN(5, true, DisplayMode.DISPLAY_ITEM, true, true),
    PERMISSION_GRANT(6, true, DisplayMode.DISPLAY_ITEM, true, true),
    ELM_ACTIVATE_LICENSE(7, true, DisplayMode.DISPLAY_PANEL, true, true),
    /**
     * Priorities are not unique: many types share 7, 20 or 25, so priority alone does not identify
     * a type and ties are possible.
     */
    ELM_INVALID_LICENSE(7, true, DisplayMode.DISPLAY_PANEL, false, false),
    KLMS_ACTIVATE_LICENSE(7, true, DisplayMode.DISPLAY_PANEL, true, true),
    KLMS_INVALID_LICENSE(7, true, DisplayMode.DISPLAY_PANEL, false, false),
    WORK_PROFILE_PROVISIONING(7, false, DisplayMode.DISPLAY_ITEM, false, false),
    GOOGLE_ACCOUNT(7, true, DisplayMode.DISPLAY_ITEM, true, true),
    GOOGLE_PLAY_ACCOUNT(7, false, DisplayMode.DISPLAY_ITEM, false, false),
    BTE_ACCOUNT(7, true, DisplayMode.DISPLAY_ITEM, false, false),
    PASSWORD_POLICY(11, true, DisplayMode.DISPLAY_PANEL, true, true),
    PASSWORD_EXPIRED(12, false, DisplayMode.DISPLAY_PANEL, true, true),
    PASSWORD_EXPIRING(13, false, DisplayMode.NOT_IMMEDIATE, false, true),

    // Work profile passwords
    PROFILE_PASSWORD_POLICY(11, true, DisplayMode.DISPLAY_PANEL, true, true),
    /**
     * The profile password types repeat the device password types with the same priorities and
     * flags.
     */
    PROFILE_PASSWORD_EXPIRED(12, false, DisplayMode.DISPLAY_PANEL, true, true),
    PROFILE_PASSWORD_EXPIRING(13, false, DisplayMode.NOT_IMMEDIATE, false, true),

    ENCRYPTION(15, true, DisplayMode.DISPLAY_PANEL, true, true),
    PASSWORD_RESET_TOKEN(15, false, DisplayMode.NOT_IMMEDIATE, false, false),
    ACCESSIBILITY_SERVICE_PERMISSION_GRANT(20, true, DisplayMode.DISPLAY_ITEM, true, true),
    ANDROID_DATA_FOLDER_PERMISSION_GRANT(20, true, DisplayMode.DISPLAY_ITEM, true, true),
    ANDROID_OBB_FOLDER_PERMISSION_GRANT(20, true, DisplayMode.DISPLAY_ITEM, true, true),
    USAGE_STATS_PERMISSION_GRANT(20, true, DisplayMode.DISPLAY_ITEM, true, true),
    WRITE_SETTINGS_PERMISSION_GRANT(20, true, DisplayMode.DISPLAY_ITEM, true, true),
    MANAGE_STORAGE_PERMISSION_GRANT(20, true, DisplayMode.DISPLAY_ITEM, true, true),
    DISABLE_NOTIFICATIONS(20, true, DisplayMode.DISPLAY_ITEM, true, true),
    GENERIC_LOCKDOWN(20, true, DisplayMode.DISPLAY_ITEM, true, true),
    DRAW_OVER_PERMISSION_GRANT(20, true, DisplayMode.DISPLAY_ITEM, false, true),
    NOTIFICATION_ACCESS_PERMISSION_GRANT(20, true, DisplayMode.DISPLAY_ITEM, true, true),
    CREDENTIAL_STORAGE_UNLOCK(22, true, DisplayMode.DISPLAY_PANEL, false, true),
    EMAIL(25, false, DisplayMode.NOT_IMMEDIATE, false, true),
    EAS(25, false, DisplayMode.NOT_IMMEDIATE, false, true),
    EAS_GMAIL(25, false, DisplayMode.NOT_IMMEDIATE, false, true),
    EAS_GMAIL_START(25, false, DisplayMode.NOT_IMMEDIATE, false, true),
    EAS_GMAIL_START_REMOVAL(25, false, DisplayMode.DISPLAY_PANEL, true, true),
    INSTALL_CERTIFICATE(25, true, DisplayMode.NOT_IMMEDIATE, false, true),
    MALWARE_QUARANTINE(25, false, DisplayMode.NOT_IMMEDIATE, false, true),
    APPLICATION_UNINSTALL(25, true, DisplayMode.DISPLAY_PANEL, true, true),
    MALWARE_RESTORE(25, false, DisplayMode.NOT_IMMEDIATE, false, true),
    /**
     * AGENT_UNINSTALL and ENABLE_DEVICE_LOCATION share the highest value here, 30, and have every
     * boolean set to false.
     */
    AGENT_UNINSTALL(30, false, DisplayMode.NOT_IMMEDIATE, false, false),
    WEB_CLIP_CREATE(25, false, DisplayMode.NOT_IMMEDIATE, false, false),
    ENABLE_DEVICE_LOCATION(30, false, DisplayMode.NOT_IMMEDIATE, false, false),

    //ESim actions
    ESIM_ENABLE(25, true, DisplayMode.NOT_IMMEDIATE, false, true),
    ESIM_RESOLVE_ERROR(25, true, DisplayMode.NOT_IMMEDIATE, false, true),
    ESIM_REMOVE(25, true, DisplayMode.NOT_IMMEDIATE, false, true);

    private final int priority;
    private final boolean blockingFlag;
    private final boolean buzzOnRefresh;
    private final DisplayMode immediateFlag;
    private final boolean restrictiveFlag;

    PendingActionType(int priority, boolean blockingFlag, DisplayMode immediateFlag, boolean restrictiveFlag, boolean buzzOnRefresh) {
        this.priority = priority;
        this.blockingFlag = blockingFlag;
        this.buzzOnRefresh = buzzOnRefresh;
        this.immediateFlag = immediateFlag;
        this.restrictiveFlag = restrictiveFlag;
    }

    /**
     * Returns an Optional so callers such as the DAO can detect an unknown name and skip the row.
     */
    public static Optional<PendingActionType> forName(String name) {
        return Enums.optionalValueOf(PendingActionType.class, name);
    }
    
    /**
     * This is the default priority; a loaded action may carry a different one through
     * modifyPriority.
     */
    public int getPriority() {
        return priority;
    }

    public boolean isBlocking() {
        return blockingFlag;
    }

    public boolean isBuzzOnRefresh() {
        return buzzOnRefresh;
    }

    /**
     * Both display queries use the DisplayMode passed at construction, for example DISPLAY_PANEL
     * for ENCRYPTION.
     */
    public boolean isImmediate() {
        return immediateFlag.isImmediate();
    }

    public boolean isImmediateItem() {
        return immediateFlag.shouldDisplayItem();
    }
    
    public boolean isRestrictive() {
        return restrictiveFlag;
    }
}
