/*
 * Sets runtime permission grant states for a package through DevicePolicyManager, on behalf of the
 * injected admin component. Each public method maps to one grant-state constant and funnels into
 * setPermissionGrantState. That method turns both a false return and any thrown exception into a
 * PermissionException with the same message, so callers handle one failure type.
 */
package app.permission;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DevicePolicyPermissionGrantor implements PermissionGrantService {
    private static final Logger LOG = LoggerFactory.getLogger(DevicePolicyPermissionGrantor.class);

    private final ComponentName adminComponent;
    private final DevicePolicyManager devicePolicyManager;

    @Inject
    public DevicePolicyPermissionGrantor(@Admin ComponentName adminComponent, DevicePolicyManager dpm) {
        this.adminComponent = adminComponent;
        this.devicePolicyManager = dpm;
    }

    @Override
    public void promptPermission(String packageName, String permission) throws PermissionException {
        // The default state lifts any policy lock, letting the user grant or deny the permission
        // again.
        setPermissionGrantState(packageName, permission, DevicePolicyManager.PERMISSION_GRANT_STATE_DEFAULT);
        LOG.debug("allowing user to manage permission '{}' for package '{}'", permission, packageName);
    }

    @Override
    public void grantPermission(String packageName, String permission) throws PermissionException {
        setPermissionGrantState(packageName, permission, DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED);
        LOG.debug("granted permission '{}' to package '{}'", permission, packageName);
    }

    @Override
    public void denyPermission(String packageName, String permission) throws PermissionException {
        setPermissionGrantState(packageName, permission, DevicePolicyManager.PERMISSION_GRANT_STATE_DENIED);
        LOG.debug("revoked permission '{}' from package '{}'", permission, packageName);
    }

    /**
     * The format puts the permission first and the package second, the reverse of the parameter
     * order.
     */
    protected static String buildErrorMessage(String packageName, String permission) {
        return String.format("failed to set permission grant state of '%s' for package '%s'", permission, packageName);
    }

    protected void setPermissionGrantState(String packageName, String permission, int grantState) throws PermissionException {
        try {
            // The platform call returns false when the state could not be applied, and throws
            // SecurityException when the admin is not a device or profile owner; both end up as
            // PermissionException.
            final boolean updateSuccessful = devicePolicyManager.setPermissionGrantState(adminComponent, packageName, permission, grantState);
            if (!updateSuccessful) {
                throw new PermissionException(buildErrorMessage(packageName, permission));
            }
        } catch (Exception e) {
            throw new PermissionException(buildErrorMessage(packageName, permission), e);
        }
    }
}
