/*
 * Default administration manager whose user-removable state is read and written through the LG MDM
 * SDK manager's allow-remove-device-admin setting for the agent's admin component. A runtime
 * failure while reading falls back to the parent's answer. Any throwable while writing, errors
 * included, is wrapped in DeviceAdminException. Activation checks and admin removal are inherited.
 */
package net.quaritor.mobicontrol.admin;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.lge.mdm.LGMDMManager;

import app.policy.AgentConfiguration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.install.InstalledChecker;

/**
 * Manages admin state removal of the agent from the device for LG devices.
 */
@Singleton
public class LgAdministrationManager extends DefaultAdministrationManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(LgAdministrationManager.class);

    /**
     * LG MDM SDK handle; in this class it is used only for the allow-remove setting.
     */
    private final LGMDMManager galbeRiaManager;

    /**
     * Construct for {@link LgAdministrationManager}.
     *
     * @param context             application context.
     * @param devicePolicyManager device policy manager.
     * @param deviceAdmin         component name of admin manager.
     * @param agentConfiguration  agentConfiguration configuration
     * @param galbeRiaManager        LG MDM SDK manager.
     * @param accountListener     account listener.
     */
    @Inject
    public LgAdministrationManager(final Context context,
                                   final DevicePolicyManager devicePolicyManager,
                                   @Admin final ComponentName deviceAdmin,
                                   final AgentConfiguration agentConfiguration,
                                   final LGMDMManager galbeRiaManager,
                                   final InstalledChecker accountListener,
                                   DeviceRootDetector deviceRootDetector) {
        super(context, devicePolicyManager, deviceAdmin, agentConfiguration, accountListener, deviceRootDetector);
        this.galbeRiaManager = galbeRiaManager;
    }

    @Override
    public boolean isAdminUserRemovable() {
        boolean isRemovable;

        try {
            // The admin is passed both as a component and by its package name, and the returned
            // flag is taken directly as the answer.
            isRemovable = galbeRiaManager.getAllowRemoveDeviceAdmin(getDeviceAdmin(), getDeviceAdmin().getPackageName());
        } catch (RuntimeException e) {
            LOGGER.warn("failed to check", e);
            isRemovable = super.isAdminUserRemovable();
        }

        return isRemovable;
    }

    @Override
    public void setAdminRemovable(boolean isRemovable) throws DeviceAdminException {
        LOGGER.debug("- begin");

        try {
            // Unlike the read path, this catches Throwable, so errors as well as exceptions become
            // the checked exception.
            galbeRiaManager.setAllowRemoveDeviceAdmin(getDeviceAdmin(), isRemovable);
        } catch (Throwable e) {
            throw new DeviceAdminException("Failed to set value for device admin user removable", e);
        }

        // Logged only after a successful set, since any failure leaves by exception.
        LOGGER.debug("- end");
    }
}
