/*
 * Maps each kind of permission request to the integer code sent with it; fromInteger turns a code
 * back into its constant.
 */
package app.permission;

public enum PermissionRequestCode {
    /**Permission request initiated before performing enrollment*/
    REQUEST_BEFORE_ENROLL(1),
    /**Permission request initiated from pending action*/
    REQUEST_PENDING_ACTION(2),
    REQUEST_SINGLE_PERMISSION(3);

    private final int requestCode;

    PermissionRequestCode(final int requestCode) {
        this.requestCode = requestCode;
    }

    public int getRequestCode() {
        return requestCode;
    }

    /**
     * Checks the three constants in a fixed order. Any other value, for example 0 or 4, throws
     * IllegalArgumentException.
     */
    public static PermissionRequestCode fromInteger(final int value) {
        if (REQUEST_BEFORE_ENROLL.getRequestCode() == value) {
            return REQUEST_BEFORE_ENROLL;
        } else if (REQUEST_PENDING_ACTION.getRequestCode() == value) {
            return REQUEST_PENDING_ACTION;
        } else if (REQUEST_SINGLE_PERMISSION.getRequestCode() == value) {
            return REQUEST_SINGLE_PERMISSION;
        } else {
            throw new IllegalArgumentException("Unknown argument");
        }
    }
}
