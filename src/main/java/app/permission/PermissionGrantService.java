/*
 * Sets one package permission to granted, denied or prompt; each call may throw
 * PermissionException.
 */
package app.permission;

public interface PermissionGrantService {

    void promptPermission(String packageName, String permission) throws PermissionException;

    void grantPermission(String packageName, String permission) throws PermissionException;

    void denyPermission(String packageName, String permission) throws PermissionException;
}
