package velbevan;

/**
 * The outcome of a migration to another deployment server: the enrolment pre-check results, the
 * failures the migration reports, and success. {@link MigrationResultMapper} gives each its text.
 */
public enum MigrationResult {
    SUCCESS,
    PRE_CHECK_PASSED,
    ENROLLMENT_SERVICE_NOT_FOUND,
    SSL_CONNECTION_ERROR,
    ENROLLMENT_RULE_INVALID,
    UNHANDLED_ENROLLMENT_EXCEPTION,
    FAILED_TO_CONNECT_TO_DS,
    CRASH_DURING_MIGRATION,
    GENERAL_ERROR
}
