/*
 * Maps each migration result to the string key of the message that reports it, using a fixed
 * table; results without an entry fall back to the general migration error text.
 */
package velbevan;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

import strings.StringKey;

public final class MigrationResultMapper {

    private MigrationResultMapper() {}

    private static final Map<MigrationResult, StringKey> RESULT_MAP = new ImmutableMap.Builder<MigrationResult, StringKey>()
            .put(MigrationResult.ENROLLMENT_SERVICE_NOT_FOUND, StringKey.RESTFUL_MIGRATION_FAILED_TO_CONNECT_TO_ENROLLMENT_SERVER)
            .put(MigrationResult.SSL_CONNECTION_ERROR, StringKey.RESTFUL_MIGRATION_SSL_CONNECTION_ERROR)
            .put(MigrationResult.ENROLLMENT_RULE_INVALID, StringKey.RESTFUL_MIGRATION_ENROLLMENT_RULE_INVALID)
            .put(MigrationResult.UNHANDLED_ENROLLMENT_EXCEPTION, StringKey.RESTFUL_MIGRATION_UNHANDLED_ENROLLMENT_EXCEPTION)
            .put(MigrationResult.FAILED_TO_CONNECT_TO_DS, StringKey.RESTFUL_MIGRATION_FAILED_TO_CONNECT_TO_DS)
            .put(MigrationResult.CRASH_DURING_MIGRATION, StringKey.RESTFUL_MIGRATION_CRASHED_DURING_MIGRATION)
            .put(MigrationResult.GENERAL_ERROR, StringKey.RESTFUL_MIGRATION_ERROR)
            .put(MigrationResult.SUCCESS, StringKey.RESTFUL_MIGRATION_SUCCESS)
            .build();

    static StringKey mapResult(MigrationResult result) {
        StringKey key = RESULT_MAP.get(result);
        // GENERAL_ERROR and every unmapped result share RESTFUL_MIGRATION_ERROR. For example,
        // PRE_CHECK_PASSED, which EnrollmentResultMapper produces for a successful check, has no
        // entry here and would be reported with that text.
        return key == null ? StringKey.RESTFUL_MIGRATION_ERROR : key;
    }
}
