package net.quaritor.mobicontrol.admin;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Manages device administrator mode.
 * When device administrator mode is enabled,
 * it provides required privileges to the agent.
 * </p>
 *
 */
public class Plus40DeviceAdministrationManager implements MdmDeviceAdministrationManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(Plus40DeviceAdministrationManager.class);
    private final DevicePolicyManager devicePolicyManager;
    private final ComponentName adminComponent;
    private final ActiveAdminManager activeAdminManager;

    /**
     * Creates new instance of {@code Plus40DeviceAdministrationManager}.
     *
     * @param adminComponent      component name for device admin receiver
     * @param context             Android's context
     * @param activeAdminManager  component to manage active admin based on the API level
     */
    @Inject
    public Plus40DeviceAdministrationManager(@SuppressWarnings("hiding") @Admin ComponentName adminComponent,
                                             Context context,
                                             ActiveAdminManager activeAdminManager) {
        this.adminComponent = adminComponent;
        this.devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        this.activeAdminManager = activeAdminManager;
    }

    /**
     * This hook decides whether an already active admin is set active again. Subclasses override
     * it along with saveAdminVersion.
     */
    protected boolean checkIsRefreshing() throws DeviceAdminException {
        return activeAdminManager.checkRefreshing(adminComponent);
    }

    /**
     * {@inheritDoc}
     *
     * @throws DeviceAdminException when failed to enable device admin privileges.
     */
    @Override
    public void enableAdmin() throws DeviceAdminException {
        LOGGER.debug("begin");
        try {
            // An active admin is set again with the refreshing flag only when checkIsRefreshing
            // allows. An inactive admin is set without the flag.
            if (devicePolicyManager.isAdminActive(adminComponent)) {
                if(this.checkIsRefreshing()) {
                    LOGGER.debug("activate refreshing");
                    activeAdminManager.setActiveAdmin(adminComponent, true);
                }
            } else {
                LOGGER.debug("activate");
                activeAdminManager.setActiveAdmin(adminComponent, false);
            }
            // This runs in both branches, including when the admin was active and no refresh
            // happened.
            saveAdminVersion();
        } catch (RuntimeException e) {
            throw new DeviceAdminException(e);
        }
        LOGGER.debug("end");
    }

    /**
     * No-op by default; the LG subclass stores its DPM version here.
     */
    protected void saveAdminVersion() { /* nothing here */ }
}
