package app.permission;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of the runtime permission handlers (PermissionRequestHandler2, LegacyPermissionHandler):
 * the agent's own dangerous permissions, their grant state, and the request state that a finished
 * request resets. Subclasses say how permissions are requested and whether they can be granted
 * without asking.
 */
public abstract class MigrationStatus implements PermissionRequestHandler {
    private final Context context;

    protected MigrationStatus(Context context) {
        this.context = context;
    }

    protected Context getContext() {
        return context;
    }

    /**
     * The permissions that the agent's manifest requests whose protection level is dangerous
     * (runtime permissions).
     */
    protected List<String> listDangerousPermissions() throws PermissionException2 {
        final PackageManager packageManager = context.getPackageManager();
        final PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            throw new PermissionException2(e);
        }
        final List<String> dangerous = new ArrayList<>();
        if (packageInfo.requestedPermissions == null) {
            return dangerous;
        }
        for (String permission : packageInfo.requestedPermissions) {
            try {
                final PermissionInfo info = packageManager.getPermissionInfo(permission, 0);
                if ((info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS) {
                    dangerous.add(permission);
                }
            } catch (PackageManager.NameNotFoundException unknown) {
                // a permission that the platform does not define is no runtime permission
            }
        }
        return dangerous;
    }

    @Override
    public boolean isGranted(String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public boolean isAllGranted(List<String> permissions) {
        for (String permission : permissions) {
            if (!isGranted(permission)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public List<String> getMissingPermissions() {
        return getPendingPermissions();
    }

    /** A request has finished: the next one may be made. */
    @Override
    public void refresh() {
        resetRequestState();
    }

    public abstract void resetRequestState();

    /** Grants the permissions without asking the user; false when that is not possible. */
    @Override
    public abstract boolean grantSilently(List<String> permissions);
}
