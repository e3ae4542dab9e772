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
    public boolean requestMissingPermissions(Activity activity, Collection<String> collection) {
        return false;
    }

    @Override
    public List<String> getPermissionsToRequest() throws PermissionException2 {
        return new ArrayList<>();
    }

    @Override
    public List<String> getRequestedPermissions() {
        return new ArrayList<>();
    }

    @Override
    public void clear() {

    }

    @Override
    public boolean containsPermissions(List<String> list) {
        return false;
    }

    @Override
    public boolean isPermissionAllowed(String permission) {
        return true;
    }
}
