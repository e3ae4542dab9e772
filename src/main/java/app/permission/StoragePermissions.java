/*
 * Holds the external storage write and read permission names as constants; the class cannot be
 * instantiated.
 */
package app.permission;

public final class StoragePermissions {
    public static final String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    public static final String READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";

    private StoragePermissions() {
    }
}
