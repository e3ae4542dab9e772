/*
 * Drawing permissions, each tied to an integer method code from 0 to 3. fromRawMethod finds a
 * value by linear search over these codes. Any code without a match throws
 * IllegalArgumentException.
 */
package drawing;

public enum DrawPermission {
    DEFAULT(0),
    ADMIN_ONLY_DRAW(1),
    BOTH_DRAW(2),
    NO_ONE_CAN_DRAW(3);

    private final int method;

    DrawPermission(int method) {
        this.method = method;
    }

    public static DrawPermission fromRawMethod(int rawMethod) {
        for (DrawPermission permission : values()) {
            if (permission.method == rawMethod) {
                return permission;
            }
        }

        throw new IllegalArgumentException("Unknown method");
    }

    public int getMethod() {
        return method;
    }
}
