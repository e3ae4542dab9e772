/*
 * Gathers the admin-mode, lockdown, device-admin and startup-listener checks that
 * StartupControllerBase uses while routing. Its main answer, shouldStartMainActivity, returns true
 * to send the caller to the main activity and false to send it to the home screen instead.
 * enableStartWithInstaller only sets a flag on the startup listener and does no routing.
 */
package app.kickoff;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AdminModeManager;
import net.quaritor.mobicontrol.admin.DeviceAdminStartupAgentListener;
import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;

import app.lockdown3.HomeLauncherManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdminStartupHelper {

    private static final Logger LOGGER = LoggerFactory.getLogger(AdminStartupHelper.class);

    private final AdminModeManager adminModeManager;
    private final LockdownSettingsStore lockdownManager;
    private final DeviceAdministrationManager deviceAdminManager;
    private final DeviceAdminStartupAgentListener startupListener;
    private final HomeLauncherManager settings;

    @Inject
    public AdminStartupHelper(
            AdminModeManager adminModeManager,
            LockdownSettingsStore lockdownManager,
            DeviceAdministrationManager deviceAdminManager,
            DeviceAdminStartupAgentListener startupListener,
            HomeLauncherManager settings
    ) {
        this.adminModeManager = adminModeManager;
        this.lockdownManager = lockdownManager;
        this.deviceAdminManager = deviceAdminManager;
        this.startupListener = startupListener;
        this.settings = settings;
    }

    // Lockdown is not applied if agent started in Admin mode without lockdown enabled.
    private boolean isStartupAllowed() {
        // Admin mode with lockdown disabled wins over the launcher setting: the result is false
        // even when isLockdownRequired would return true.
        if (adminModeManager.isAdminMode() && !lockdownManager.isLockdownEnabled()) {
            return false;
        }

        return settings.isLockdownRequired();
    }

    public boolean isAdminActive() {
        return deviceAdminManager.isAdminActive();
    }

    public void enableStartWithInstaller() {
        startupListener.setStartWithInstallerOrINI(true);
    }

    /**
     * The constant is compared on the left, so a null packageName simply fails the match. Example:
     * launched from elsewhere with admin mode on and lockdown off, isStartupAllowed is false and
     * this returns true. It returns false only when the launch marker does not match and lockdown
     * should be applied.
     */
    public boolean shouldStartMainActivity(String packageName) {
        if ("SOTI_KIOSK".equals(packageName)) {
            LOGGER.debug("Main activity was launched from Lockdown.");
            return true;
        }

        if (!isStartupAllowed()) {
            LOGGER.debug("Lockdown is not applied, starting Main activity");
            return true;
        }

        return false;
    }
}
