package app.permission;

import java.util.List;

/**
 * Of these queries, only getPendingPermissions declares a checked exception, PermissionException2.
 */
public interface PermissionState {

    /**
     * Gets permissions which are not granted yet
     * */
    List<String> getPendingPermissions() throws PermissionException2;

    /**
     * Refresh its internal state for further Permission state calls
     * */
    void refresh();

    /**
     * gets missing permissions list
     * */
    List<String> getMissingPermissions();

    /**
     * check whether specific permission is granted or not
     * */
    boolean isGranted(String permission);

    boolean isAllGranted(List<String> permissions);

}
