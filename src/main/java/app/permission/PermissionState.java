package app.permission;

import java.util.List;

public interface PermissionState {

    /**
     * Gets permissions which are not granted yet
     * */
    List<String> getPendingPermissions();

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

    boolean grantSilently(List<String> permissions);

}
