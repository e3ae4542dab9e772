/*
 * Wipe handler that drives storage wipes through the Knox security policy and the device-policy
 * handler. Each wipe step records whether factory reset is currently allowed, allows it for the
 * call, and restores the recorded value in a finally block, so a failing wipe leaves the
 * restriction as it was. The storage-wide path always runs the security-policy wipe. It also runs
 * the internal wipe when the power controller is null or its isDeviceOwnerOnly returns false.
 */
package device.control;

import android.content.Context;

import com.google.inject.Inject;
import com.samsung.android.knox.devicesecurity.DeviceSecurityPolicy;
import com.samsung.android.knox.restriction.RestrictionPolicy;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.DevicePolicyManagerHandler;
import net.quaritor.mobicontrol.sdcard.SdCardManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import eventlog.EventLogger;
import execution.Pipeline;
import audit.AuditSink;

public class KnoxWipeHandler extends AbstractWipeDevice {

    private static final Logger LOG = LoggerFactory.getLogger(KnoxWipeHandler.class);

    /**
     * Mode passed to wipeData when reset protection is not requested.
     */
    private static final int DEFAULT_MODE = 0;

    private final DeviceSecurityPolicy securityPolicy;
    private final RestrictionPolicy restrictionPolicy;
    private final DevicePolicyManagerHandler policyHandler;
    /**
     * Checked for null in wipeWithStorage; null leads to the branch that adds the internal wipe.
     */
    private final DeviceActions powerController;

    @Inject
    public KnoxWipeHandler(Context context,
                           DeviceSecurityPolicy securityPolicy,
                           AdminContext adminContext,
                           SdCardManager sdCardManager,
                           EventLogger eventLogger,
                           DevicePolicyManagerHandler policyHandler,
                           DeviceActions powerController,
                           RestrictionPolicy restrictionPolicy,
                           Pipeline taskExecutor,
                           AuditSink auditSink) {
        super(context, sdCardManager, eventLogger, adminContext, taskExecutor, auditSink);
        this.policyHandler = policyHandler;
        this.powerController = powerController;
        this.securityPolicy = securityPolicy;
        this.restrictionPolicy = restrictionPolicy;
    }

    /**
     * Any exception, runtime ones included, comes out as DeviceCommandException; the restriction
     * flag is restored either way.
     */
    private void wipeWithSecurityPolicy() throws DeviceCommandException {
        boolean isFactoryResetAllowed = restrictionPolicy.isFactoryResetAllowed();
        restrictionPolicy.allowFactoryReset(true);
        try {
            // 3 wipes both internal and external storage
            securityPolicy.wipeDevice(3);
        } catch (Exception exception) {
            throw new DeviceCommandException("Failed to wipe internal/external storage via security policy", exception);
        } finally {
            // Making sure to reset this flag back to prior value after wiping the storage
            restrictionPolicy.allowFactoryReset(isFactoryResetAllowed);
        }
    }

    @Override
    protected void wipeWithStorage(boolean protectFactoryReset) throws DeviceCommandException {
        // Example: a controller reporting true runs only the security-policy wipe. False or no
        // controller runs the security-policy wipe and then wipeInternal, and an exception from
        // the first skips the second.
        if (powerController != null && powerController.isDeviceOwnerOnly()) {
            LOG.debug("wiping both internal and external storages...");
            wipeWithSecurityPolicy();
        } else {
            LOG.debug("external device not attached, wiping internal only...");
            wipeWithSecurityPolicy();
            wipeInternal(protectFactoryReset);
        }
    }

    @Override
    protected void wipeInternal(boolean protectFactoryReset) throws DeviceCommandException {
        boolean isFactoryResetAllowed = restrictionPolicy.isFactoryResetAllowed();
        restrictionPolicy.allowFactoryReset(true);
        try {
            int wipeMode = (protectFactoryReset) ? 2 : DEFAULT_MODE;
            try {
                callWipeData(wipeMode);
            } catch (Exception e) {
                throw new DeviceCommandException("Failed to wipe internal storage", e);
            }
        } finally {
            // Making sure to reset this flag back to prior value after wiping the storage
            restrictionPolicy.allowFactoryReset(isFactoryResetAllowed);
        }
    }

    /**
     * Package-private and not final, so code in this package can override it; it logs the mode
     * before passing it on.
     */
    void callWipeData(int i) {
        LOG.debug("Call wipeData({})", i);
        policyHandler.wipeData(i);
    }
}
