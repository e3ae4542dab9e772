/*
 * Sets a runtime permission's grant state for a package through DevicePolicyManager, but only
 * after PackageManager reports that the permission's base protection level is dangerous. The
 * overridden setPermissionGrantState calls isDangerousPermission first and only then calls the
 * platform. Each failure ends as a PermissionException with the superclass's message: a permission
 * that is not dangerous, an unknown one, a false result, or a SecurityException (which is kept as
 * the cause). Both system services are injected and held for the object's lifetime.
 */
package app.permission;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import javax.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;
import kotlin.jvm.internal.Intrinsics;

public final class AdminPermissionGranter extends DevicePolicyPermissionGrantor {
    private final DevicePolicyManager devicePolicyManager;
    private final PackageManager packageManager;

    @Inject
    public AdminPermissionGranter(
            final DevicePolicyManager devicePolicyManager,
            final PackageManager packageManager,
            @Admin final ComponentName deviceAdmin
    ) {
        // The superclass receives the admin component and the policy manager. The null checks come
        // after it because Java requires the super call to be the first statement.
        super(deviceAdmin, devicePolicyManager);

        Intrinsics.checkNotNullParameter(devicePolicyManager, "devicePolicyManager");
        Intrinsics.checkNotNullParameter(packageManager, "packageManager");
        Intrinsics.checkNotNullParameter(deviceAdmin, "deviceAdmin");

        this.devicePolicyManager = devicePolicyManager;
        this.packageManager = packageManager;
    }

    /**
     * Reads the base protection level through getProtection. Throwables other than
     * NameNotFoundException escape unchanged through sneakyThrow, so a SecurityException from the
     * lookup reaches the caller's SecurityException handler and is wrapped there.
     */
    private boolean isDangerousPermission(String permission) {
        try {
            PermissionInfo permissionInfo =
                    packageManager.getPermissionInfo(permission, PackageManager.GET_META_DATA);
            Intrinsics.checkNotNullExpressionValue(permissionInfo, "getPermissionInfo(...)");
            return permissionInfo.getProtection() == PermissionInfo.PROTECTION_DANGEROUS;
        } catch (PackageManager.NameNotFoundException e) {
            // an unknown permission is treated as not dangerous
            return false;
        } catch (Throwable e) {
            // any other failure propagates unwrapped
            throw sneakyThrow(e);
        }
    }

    @Override
    protected void setPermissionGrantState(
            final String packageName,
            final String permission,
            final int state
    ) throws PermissionException {
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        Intrinsics.checkNotNullParameter(permission, "permission");

        try {
            if (!isDangerousPermission(permission)) {
                throw new PermissionException(
                        DevicePolicyPermissionGrantor.buildErrorMessage(packageName, permission)
                );
            }

            // The admin argument is null, so this call does not pass the component given to the
            // superclass. A false return means the platform refused the change.
            boolean success = devicePolicyManager.setPermissionGrantState(
                    null,
                    packageName,
                    permission,
                    state
            );

            if (!success) {
                throw new PermissionException(
                        DevicePolicyPermissionGrantor.buildErrorMessage(packageName, permission)
                );
            }
        } catch (SecurityException e) {
            throw new PermissionException(DevicePolicyPermissionGrantor.buildErrorMessage(packageName, permission), e);
        }
    }

    /**
     * Rethrows any throwable without declaring it, by an unchecked cast to T. The RuntimeException
     * return type only lets callers write throw sneakyThrow(e) so the compiler sees the branch
     * end.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
