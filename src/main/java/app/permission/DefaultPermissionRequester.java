/*
 * Implements the request handler with fixed answers and no side effects. Every request, rationale,
 * all-granted and silent grant call returns false, the pending and missing lists come back as new
 * empty lists, refresh does nothing, and isGranted returns true for any permission.
 */
package app.permission;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DefaultPermissionRequester implements PermissionRequestHandler {

    @Override
    public boolean requestPermissions(Activity activity, List<String> list, PermissionRequestCode permissionRequestCode) {
        return false;
    }

    @Override
    public boolean shouldShowRationale(Activity activity, Collection<String> collection) {
        return false;
    }

    @Override
    public List<String> getPendingPermissions() {
        return new ArrayList<>();
    }

    @Override
    public List<String> getMissingPermissions() {
        return new ArrayList<>();
    }

    @Override
    public void refresh() {

    }

    @Override
    public boolean isAllGranted(List<String> list) {
        return false;
    }

    @Override
    public boolean grantSilently(List<String> permissions) {
        return false;
    }

    @Override
    public boolean isGranted(String permission) {
        return true;
    }
}
