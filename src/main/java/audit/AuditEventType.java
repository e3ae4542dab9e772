package audit;

/**
 * What an audit entry records, with the category whose setting decides whether it is written
 * (CRITICAL ones always are).
 */
public enum AuditEventType {
    ENROLLMENT(AuditCategory.OPERATIONAL_EVENTS),
    UNENROLLMENT(AuditCategory.OPERATIONAL_EVENTS),
    UNENROLLMENT_BY_ADMIN(AuditCategory.ADMIN_ACTIONS),
    UNENROLLMENT_BY_USER(AuditCategory.DEVICE_USER_ACTIONS),
    INITIATION_OR_TERMINATION_OF_TRUSTED_CHANNEL(AuditCategory.CRITICAL),
    HTTPS_VALIDATION(AuditCategory.CRITICAL),
    HTTPS_VALIDATION_OVERRIDE(AuditCategory.CRITICAL),
    SEVER_MESSAGE_SIGNATURE_VERIFICATION(AuditCategory.CRITICAL),
    AUDIT_LOG_CONFIGURATION_CHANGE(AuditCategory.CRITICAL),
    INSTALL_POLICIES(AuditCategory.CONFIGURATIONS),
    APPLICATION_MANAGEMENT(AuditCategory.APPLICATION_EVENTS),
    QUERY_DEVICE_STATUS(AuditCategory.ADMIN_ACTIONS),
    LOCK_DEVICE_SCREEN(AuditCategory.ADMIN_ACTIONS),
    UNLOCK_DEVICE_BY_ADMIN(AuditCategory.ADMIN_ACTIONS),
    RESET_PASSCODE(AuditCategory.ADMIN_ACTIONS),
    RESET_ADMIN_PASSWORD_ATTEMPTS(AuditCategory.ADMIN_ACTIONS),
    WIPE_DEVICE_BY_ADMIN(AuditCategory.ADMIN_ACTIONS),
    SENDING_ALERT_TO_USER(AuditCategory.ADMIN_ACTIONS),
    SET_ADMIN_MODE_STATE(AuditCategory.DEVICE_USER_ACTIONS),
    SET_KIOSK_SCREEN_STATE(AuditCategory.DEVICE_USER_ACTIONS),
    SET_WORK_PROFILE_STATE(AuditCategory.DEVICE_USER_ACTIONS);

    private final AuditCategory category;

    AuditEventType(AuditCategory category) {
        this.category = category;
    }

    public AuditCategory getCategory() {
        return category;
    }

    /**
     * The text an audit log line names the event by: its words in lower case, the first
     * capitalised ("Install policies").
     */
    public String getTextValue() {
        String words = name().replace('_', ' ').toLowerCase(java.util.Locale.ROOT);
        return Character.toUpperCase(words.charAt(0)) + words.substring(1);
    }
}
