/*
 * Contract for granting or revoking runtime permissions, with success reported as a boolean.
 */
package app.permission;

public interface PermissionActions {
    boolean grantPermissions(String... runtimePermissions);

    boolean revokePermissions(String... runtimePermissions);
}
