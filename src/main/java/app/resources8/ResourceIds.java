package app.resources8;

/**
 * Field is non-final, so reads are not inlined as compile-time constants.
 */
public final class ResourceIds {
    // Android resource identifier
    public static int enrollmentTitleRes = 2131820629;
}
