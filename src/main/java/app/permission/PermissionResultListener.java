package app.permission;

/**
 * PermissionControlBaseModule binds this to PermissionStateReporter as a singleton.
 */
public interface PermissionResultListener {

    /**Notifies that all mandatory permissions are granted by the user*/
    void onGranted();

    /**Notifies that one or more mandatory permissions are denied by the user*/
    void onDenied();
}
