/*
 * Checked exception that only wraps another exception as its cause.
 */
package app.permission;

public class PermissionException2 extends Exception {

    public PermissionException2(Exception e) {
        super(e);
    }
}
