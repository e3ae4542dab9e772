/*
 * Permission handler that reports itself granted and does nothing on grant or promptUser.
 */
package app.permissions;

public class NoOpPermission implements PermissionHandler {

    @Override
    public void grant() {
    }

    @Override
    public boolean isGranted() {
        return true;
    }

    @Override
    public void promptUser() {
    }
}
