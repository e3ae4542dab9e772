/*
 * Agent device admin helper whose only addition to AbstractDeviceAdminHelperImpl is a fallback for
 * when the system Settings DeviceAdminAdd activity is missing. It asks ApplicationControlManager
 * to enable launching that activity and only logs a failure.
 */
package net.quaritor.mobicontrol.admin;

import android.annotation.SuppressLint;

import com.google.inject.Inject;

import app.agent.EnrollmentManager;

import net.quaritor.mobicontrol.appcontrol.ApplicationControlManager;
import net.quaritor.mobicontrol.appcontrol.ApplicationControlManagerException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.MessageBus;

public final class AgentDeviceAdminHelperImpl extends AbstractDeviceAdminHelperImpl {

    private static final Logger LOGGER = LoggerFactory.getLogger(AgentDeviceAdminHelperImpl.class);

    /**
     * Component name in "package/.Class" form, passed unchanged to enableApplicationLaunch.
     */
    private static final String SETTINGS_DEVICE_ADMIN_ADD_ACTIVITY = "com.android.settings/.DeviceAdminAdd";

    private final ApplicationControlManager applicationControlManager;

    @Inject
    public AgentDeviceAdminHelperImpl(final MessageBus messageBus, final AdminModeManager adminModeManager,
            final AdminNotificationManager adminNotificationManager, final EnrollmentManager enrollmentManager,
            final ApplicationControlManager applicationControlManager) {
        super(messageBus, adminModeManager, adminNotificationManager, enrollmentManager);
        this.applicationControlManager = applicationControlManager;
    }

    @SuppressLint("VisibleForTests")
    @Override
    void handleDeviceAdminAddActivityNotFound() {
        try {
            LOGGER.warn("DeviceAdminAdd activity not found, try to enable it to avoid crash");
            applicationControlManager.enableApplicationLaunch(SETTINGS_DEVICE_ADMIN_ADD_ACTIVITY);
        } catch (final ApplicationControlManagerException e) {
            LOGGER.error("Could not enable DeviceAdminAdd activity", e);
        }
    }
}
