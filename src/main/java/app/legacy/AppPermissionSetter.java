package app.legacy;

import android.content.Context;
import android.os.Process;

import error.wrapper.ConfigFailure;

/**
 * Grants and revokes an app's runtime permissions through the package manager, as a system or
 * MDM-privileged agent may (GRANT_RUNTIME_PERMISSIONS / REVOKE_RUNTIME_PERMISSIONS); a refusal
 * comes back as ConfigFailure.
 */
public class AppPermissionSetter {
    private final Context context;

    public AppPermissionSetter(Context context) {
        this.context = context;
    }

    public void grantPermission(String packageName, String permission) throws ConfigFailure {
        try {
            context.getPackageManager().grantRuntimePermission(packageName, permission, Process.myUserHandle());
        } catch (RuntimeException e) {
            throw new ConfigFailure(e);
        }
    }

    public void revokePermission(String packageName, String permission) throws ConfigFailure {
        try {
            context.getPackageManager().revokeRuntimePermission(packageName, permission, Process.myUserHandle());
        } catch (RuntimeException e) {
            throw new ConfigFailure(e);
        }
    }
}
