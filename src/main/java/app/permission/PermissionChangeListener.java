/*
 * Callback contract notified with a listener when a permission is granted or revoked.
 */
package app.permission;

import app.permissions.PermissionListener;

public interface PermissionChangeListener {

    void onPermissionGranted(PermissionListener permissionListener);

    void onPermissionRevoked(PermissionListener permissionListener);
}
