package app.permission;

import android.app.Activity;

import java.util.Collection;
import java.util.List;

/**
 * One implementation both reports permission state and issues requests;
 * PermissionControlBaseModule points both interfaces at the same checker.
 */
public interface PermissionRequestHandler extends PermissionState {

    /**
     * Ask the handler to request the given list of permissions with the requestCode
     * @param activity -  Current activity
     * @param permissionList - List of permissions to be requested
     * @param requestCode - Request code of the permission request
     * */
    boolean requestPermissions(Activity activity, List<String> permissionList, PermissionRequestCode requestCode);

    /**
     * Gets whether to show rationale dialog
     * */
    boolean shouldShowRationale(Activity activity, Collection<String> permissions);
}
