/*
 * Enables the agent's device admin without user interaction on Samsung MDM devices, through the
 * Knox EnterpriseDeviceManager held by the base class. doEnableAdmin acts only when
 * AfwPackageChecker.check() returns true. It then skips activation if the admin is already active,
 * and otherwise calls setActiveAdmin by reflection.
 */
package net.quaritor.mobicontrol.admin;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.samsung.android.knox.EnterpriseDeviceManager;

import app.afw.AfwPackageChecker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SamsungMdmV3DeviceAdministrationManager extends BaseSamsungMdmDeviceAdministrationManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(SamsungMdmV3DeviceAdministrationManager.class);
    private final AfwPackageChecker detector;

    @Inject
    public SamsungMdmV3DeviceAdministrationManager(
            @Admin ComponentName adminComponent,
            EnterpriseDeviceManager enterpriseDeviceManager,
            AfwPackageChecker detector) {
        super(adminComponent, enterpriseDeviceManager);
        this.detector = detector;
    }

    @Override
    protected void doEnableAdmin() throws DeviceAdminException {
        Logger logger = LOGGER;
        logger.debug("begin");

        try {
            // When check() returns false, nothing is attempted and the method completes normally
            // after logging.
            if (detector.check()) {
                // Reading the current state first makes repeated enable calls a no-op once the
                // admin is active.
                boolean isAdminActive = getEnterpriseDeviceManager().isAdminActive(getAdminComponent());
                if (isAdminActive) {
                    logger.debug("admin already added");
                } else {
                    // The method is looked up with a ComponentName and a primitive boolean
                    // parameter (Boolean.TYPE). The boolean argument passed is isAdminActive,
                    // which is always false on this branch.
                    getEnterpriseDeviceManager().getClass().getMethod("setActiveAdmin", ComponentName.class, Boolean.TYPE).invoke(getEnterpriseDeviceManager(), getAdminComponent(), isAdminActive);
                    logger.debug("device is became admin silently");
                }
            } else {
                logger.debug("Elm device,We can not make device admin silently");
            }
        } catch (Exception e) {
            // Every failure, whether from reflection, the target method, or the activity check, is
            // rethrown as DeviceAdminException, and the "end" debug line is skipped.
            throw new DeviceAdminException(e);
        }

        logger.debug("end");
    }
}
