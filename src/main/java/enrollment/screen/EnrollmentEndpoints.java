/*
 * Holds the server path used for Android enrollment; the private constructor keeps the class from
 * being instantiated.
 */
package enrollment.screen;

public final class EnrollmentEndpoints {

    public static final String ANDROID_ENROLLMENT_PATH = "/mc/enrollments/android";

    private EnrollmentEndpoints() {}
}
