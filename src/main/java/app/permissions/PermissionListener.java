/*
 * Callbacks for the grant and revoke of a managed permission, plus a still-needed query.
 */
package app.permissions;

public interface PermissionListener {

    void permissionGranted(ManagedPermissionType permissionType);

    void permissionRevoked(ManagedPermissionType permissionType);

    boolean stillNeedsPermission(ManagedPermissionType permissionType);
}
