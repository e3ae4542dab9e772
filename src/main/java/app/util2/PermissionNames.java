/*
 * Holds Android permission names as string constants. The private constructor throws, so even a
 * reflective instantiation fails.
 */
package app.util2;

/**
 * Permissions.
 */
public final class PermissionNames {

    /**
     * Manifest.permission.READ_EXTERNAL_STORAGE.
     */
    public static final String READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
    /**
     * Manifest.permission.READ_PHONE_STATE.
     */
    public static final String READ_PHONE_STATE = "android.permission.READ_PHONE_STATE";

    private PermissionNames() {
        throw new UnsupportedOperationException("private constructor");
    }
}
