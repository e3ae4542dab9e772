package net.quaritor.mobicontrol.admin;

import android.content.ComponentName;
import android.content.Context;

import app.install.InstalledChecker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.policy.AgentConfiguration;

/**
 * Shared base for device administration managers. It gives subclasses the context and the device
 * admin component, hands the root check to DeviceRootDetector, and refuses every setAdminRemovable
 * call by throwing. It reports the admin user as removable. Silent activation is chosen from the
 * configured vendor and whether the injected installed checker reports its package as present.
 */
public abstract class BaseAdministrationManager implements DeviceAdministrationManager, DeviceAdminUserRemovable {

    private final Context context;
    private final ComponentName deviceAdmin;
    private final AgentConfiguration agentConfiguration;
    private final InstalledChecker googlePlayServiceInstalledChecker;

    private final DeviceRootDetector deviceRootDetector;

    private static final Logger LOGGER = LoggerFactory.getLogger(BaseAdministrationManager.class);

    protected BaseAdministrationManager(Context context, ComponentName deviceAdmin, AgentConfiguration agentConfiguration, InstalledChecker googlePlayServiceInstalledChecker, DeviceRootDetector deviceRootDetector) {
        this.context = context;
        this.deviceAdmin = deviceAdmin;
        this.agentConfiguration = agentConfiguration;
        this.googlePlayServiceInstalledChecker = googlePlayServiceInstalledChecker;
        this.deviceRootDetector = deviceRootDetector;
    }

    protected Context getContext() {
        return this.context;
    }

    protected ComponentName getDeviceAdmin() {
        return this.deviceAdmin;
    }

    @Override
    public boolean isDeviceRooted() {
        LOGGER.debug("Checking if device is rooted\" instead");
        return this.deviceRootDetector.isDeviceRooted();
    }

    @Override
    public void setAdminRemovable(boolean isAdminRemovable) throws DeviceAdminException {
        throw new DeviceAdminException("Feature not supported");
    }

    @Override
    public boolean shouldActivateSilently() {
        // True when either condition holds. With a vendor on SilentInstallAdminManufacturerList,
        // the result is true even if the checker reports installed. With an unlisted vendor, it is
        // true only when isInstalled() is false.
        return SilentInstallAdminManufacturerList.doesListContainVendor(agentConfiguration.getConfiguration().getVendor()) || !this.googlePlayServiceInstalledChecker.isInstalled();
    }

    @Override
    public boolean isAdminUserRemovable() {
        // Always true at this level; subclasses can override.
        return true;
    }
}
