/*
 * Translates an enrollment check result into the migration result used for reporting, using a
 * fixed table of four entries. A successful enrollment check becomes PRE_CHECK_PASSED rather than
 * SUCCESS, and every result not in the table becomes GENERAL_ERROR.
 */
package velbevan;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

import enrollment11.EnrollmentResult;

public final class EnrollmentResultMapper {

    private EnrollmentResultMapper() {}

    private static final Map<EnrollmentResult, MigrationResult> RESULT_MAP = new ImmutableMap.Builder<EnrollmentResult, MigrationResult>()
            .put(EnrollmentResult.ENROLLMENT_SERVICE_NOT_FOUND, MigrationResult.ENROLLMENT_SERVICE_NOT_FOUND)
            .put(EnrollmentResult.SSL_CONNECTION_ERROR, MigrationResult.SSL_CONNECTION_ERROR)
            .put(EnrollmentResult.ENROLLMENT_RULE_INVALID, MigrationResult.ENROLLMENT_RULE_INVALID)
            .put(EnrollmentResult.SUCCESS, MigrationResult.PRE_CHECK_PASSED)
            .build();

    static MigrationResult mapEnrollmentResult(EnrollmentResult result) {
        MigrationResult migrationResult = RESULT_MAP.get(result);
        return migrationResult == null ? MigrationResult.GENERAL_ERROR : migrationResult;
    }
}
