/*
 * Sets a permission's grant state for a package directly through DevicePolicyManager, with no
 * check on the permission's protection level. PermissionControlBaseModule binds it as the default
 * grant service. A false result or a SecurityException from the platform both become a
 * PermissionException with the superclass's message; for the SecurityException the original is
 * kept as the cause.
 */
package app.permission;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import javax.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;
import kotlin.jvm.internal.Intrinsics;

public final class DeviceAdminPermissionGranter extends DevicePolicyPermissionGrantor {

    private final DevicePolicyManager devicePolicyManager;

    @Inject
    public DeviceAdminPermissionGranter(
            final DevicePolicyManager devicePolicyManager,
            @Admin final ComponentName deviceAdmin) {
        super(deviceAdmin, devicePolicyManager);

        Intrinsics.checkNotNullParameter(devicePolicyManager, "devicePolicyManager");
        Intrinsics.checkNotNullParameter(deviceAdmin, "deviceAdmin");

        this.devicePolicyManager = devicePolicyManager;
    }

    @Override
    protected void setPermissionGrantState(
            final String packageName, final String permission, final int state
    ) throws PermissionException {
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        Intrinsics.checkNotNullParameter(permission, "permission");

        try {
            // Passes null as the admin rather than the component handed to the superclass. A false
            // return means the platform did not apply the state.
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
            throw new PermissionException(
                    DevicePolicyPermissionGrantor.buildErrorMessage(packageName, permission), e
            );
        }
    }
}
