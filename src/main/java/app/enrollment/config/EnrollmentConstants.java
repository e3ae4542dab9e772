/*
 * Shared enrollment values: two Android enrollment endpoint paths, one minute in milliseconds
 * (60000), and the bearer prefix, whose trailing space separates it from the token.
 */
package app.enrollment.config;

import java.util.concurrent.TimeUnit;

public final class EnrollmentConstants {

    public static final String ORGANIZATION_ID_PATH = "/mc/enrollments/android/organizationId";
    public static final String ENTERPRISE_PATH = "/mc/enrollments/android/enterprise";
    public static final long ONE_MINUTE_IN_MILLIS = TimeUnit.MINUTES.toMillis(1);
    public static final String AUTHORIZATION_PREFIX = "Bearer ";

    private EnrollmentConstants() {

    }
}
