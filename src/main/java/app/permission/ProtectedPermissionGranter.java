/*
 * Puts a protection-level check in front of the superclass's grant. PackageManager must report
 * dangerous base protection for the permission before super.setPermissionGrantState runs;
 * otherwise a PermissionException is thrown. An unknown permission name also becomes a
 * PermissionException, with the lookup failure as its cause.
 */
package app.permission;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import javax.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;

public class ProtectedPermissionGranter extends DevicePolicyPermissionGrantor {
    private final PackageManager packageManager;

    @Inject
    public ProtectedPermissionGranter(@Admin ComponentName component, DevicePolicyManager devicePolicyManager, PackageManager packageManager) {
        super(component, devicePolicyManager);
        this.packageManager = packageManager;
    }

    private boolean isDangerousPermission(String permission) throws PackageManager.NameNotFoundException {
        PermissionInfo info = packageManager.getPermissionInfo(permission, PackageManager.GET_META_DATA);
        return info.getProtection() == PermissionInfo.PROTECTION_DANGEROUS;
    }

    @Override
    protected void setPermissionGrantState(final String packageName, final String permission, final int state) throws PermissionException {
        try {
            if (!isDangerousPermission(permission)) {
                throw new PermissionException(buildErrorMessage(packageName, permission));
            }
            // Reached only for dangerous permissions; the actual grant is left to the superclass
            // implementation.
            super.setPermissionGrantState(packageName, permission, state);
        } catch (PackageManager.NameNotFoundException e) {
            throw new PermissionException(buildErrorMessage(packageName, permission), e);
        }
    }
}
