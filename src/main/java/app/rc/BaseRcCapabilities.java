/*
 * Base for remote control API providers. It bundles three checks that subclasses combine when
 * choosing an RC API: whether the MDM is available, whether the three listed system permissions
 * can be granted, and whether the status probe reports system access.
 */
package app.rc;

import app.galmerio.MdmAvailabilityCheck;
import app.galmerio.MdmStatusProbe;
import app.permission.PermissionActions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseRcCapabilities implements RcApiProvider
{
    private static final Logger LOG = LoggerFactory.getLogger(BaseRcCapabilities.class);

    private static final String[] REQUIRED_PERMISSIONS = {
            "android.permission.INJECT_EVENTS",
            "android.permission.READ_FRAME_BUFFER",
            "android.permission.ACCESS_SURFACE_FLINGER"
    };

    /**
     * Protected so subclasses can query the probe directly, beyond the isServiceActive wrapper.
     */
    protected final MdmStatusProbe capabilityChecker;
    private final MdmAvailabilityCheck deviceChecker;
    private final PermissionActions permissionChecker;

    protected BaseRcCapabilities(
            MdmStatusProbe capabilityChecker,
            MdmAvailabilityCheck deviceChecker,
            PermissionActions permissionChecker)
    {
        this.capabilityChecker = capabilityChecker;
        this.deviceChecker = deviceChecker;
        this.permissionChecker = permissionChecker;
    }

    protected boolean hasDeviceCapability()
    {
        return deviceChecker.isAvailable();
    }

    /**
     * All three permissions are requested in one call, so the result covers the whole set as
     * reported by grantPermissions.
     */
    protected boolean hasRequiredPermissions()
    {
        return permissionChecker.grantPermissions(REQUIRED_PERMISSIONS);
    }

    /**
     * The result is logged on every call; providers may call this several times during one
     * selection.
     */
    protected boolean isServiceActive()
    {
        boolean result = capabilityChecker.hasSystemAccess();
        LOG.info("result = {}", result);
        return result;
    }
}
