/*
 * Manages the agent's device admin component through the Knox EnterpriseDeviceManager and inherits
 * the shared setup from BaseAdministrationManager. Every call to the enterprise manager is wrapped
 * so that a runtime failure is logged. Queries then fall back to a default: false for
 * isAdminActive, and the superclass answer for isAdminUserRemovable. Commands turn a failure into
 * a DeviceAdminException. disableAdmin depends on isAdminActive, so a failed activity check makes
 * the disable step a silent no-op.
 */
package net.quaritor.mobicontrol.admin;

import android.content.ComponentName;
import android.content.Context;

import com.google.inject.Inject;
import com.samsung.android.knox.EnterpriseDeviceManager;

import app.policy.AgentConfiguration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.install.InstalledChecker;

public class SamsungKnox30AdministrationManager extends BaseAdministrationManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(SamsungKnox30AdministrationManager.class);
    private final EnterpriseDeviceManager enterpriseDeviceManager;

    @Inject
    public SamsungKnox30AdministrationManager(
            EnterpriseDeviceManager enterpriseDeviceManager,
            Context context,
            @Admin ComponentName deviceAdmin,
            AgentConfiguration agentConfiguration,
            InstalledChecker installedChecker,
            DeviceRootDetector deviceRootDetector) {
        super(context, deviceAdmin, agentConfiguration, installedChecker, deviceRootDetector);
        this.enterpriseDeviceManager = enterpriseDeviceManager;
    }

    /**
     * The method is looked up by name on the runtime class of the manager. A missing method, an
     * access failure, or an exception thrown inside the call (wrapped as
     * InvocationTargetException) all end up as DeviceAdminException.
     */
    private void doDisableAdmin() throws DeviceAdminException {
        try {
            enterpriseDeviceManager.getClass().getMethod("removeActiveAdmin", ComponentName.class).invoke(enterpriseDeviceManager, getDeviceAdmin());
        } catch (Exception e) {
            LOGGER.warn("Unable to disable admin", e);
            throw new DeviceAdminException("Unable to disable admin", e);
        }
    }

    @Override
    public void disableAdmin() throws DeviceAdminException {
        Logger logger = LOGGER;
        logger.debug("begin");
        // Checking first means that disabling an admin that is already inactive does nothing and
        // does not throw.
        if (isAdminActive()) {
            logger.debug("admin active - disabling");
            doDisableAdmin();
        }
        logger.debug("end");
    }

    @Override
    public boolean isAdminActive() {
        try {
            // A RuntimeException here gives false, which disableAdmin treats as "nothing to
            // disable".
            return enterpriseDeviceManager.isAdminActive(getDeviceAdmin());
        } catch (RuntimeException e) {
            LOGGER.warn("Unable to check if admin is active", e);
            return false;
        }
    }

    @Override
    public boolean isAdminUserRemovable() {
        try {
            return enterpriseDeviceManager.getAdminRemovable();
        } catch (RuntimeException e) {
            LOGGER.warn("failed to check", e);
            // Falls back to the base class answer only when the enterprise manager throws.
            return super.isAdminUserRemovable();
        }
    }

    @Override
    public void setAdminRemovable(boolean adminRemovable) throws DeviceAdminException {
        Logger logger = LOGGER;
        logger.debug("begin");
        try {
            // The returned boolean is only logged; callers learn of failure only through the
            // exception below.
            boolean result = enterpriseDeviceManager.setAdminRemovable(adminRemovable);
            logger.debug("result: {}", Boolean.valueOf(result));
        } catch (RuntimeException e) {
            LOGGER.warn("failed to set value", e);
            throw new DeviceAdminException("Failed to set value for device admin user removable", e);
        }
    }
}
