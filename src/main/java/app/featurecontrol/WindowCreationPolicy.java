/*
 * Controls the no_create_windows user restriction as a WindowCreationToggle. isEnabled reads the
 * restriction from UserManager, and setEnabled adds or clears it through DevicePolicyManager for
 * the injected admin. Both methods catch any Exception and only log it, so neither passes one on
 * to the caller: a failed read reports false, and a failed write returns normally.
 */
package app.featurecontrol;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.os.UserManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WindowCreationPolicy implements WindowCreationToggle {

    private static final String NO_CREATE_WINDOWS_RESTRICTION = "no_create_windows";

    private static final Logger LOGGER = LoggerFactory.getLogger(WindowCreationPolicy.class);

    private final ComponentName adminComponent;
    private final UserManager userManager;
    private final DevicePolicyManager devicePolicyManager;

    @Inject
    public WindowCreationPolicy(@Admin final ComponentName adminComponent,
                                final UserManager userManager,
                                final DevicePolicyManager devicePolicyManager) {
        this.adminComponent = adminComponent;
        this.userManager = userManager;
        this.devicePolicyManager = devicePolicyManager;
    }

    @Override
    public boolean isEnabled() {
        try {
            // Reads the user's effective restriction, so this can be true even when the
            // restriction was set by some source other than this admin.
            return userManager.hasUserRestriction(NO_CREATE_WINDOWS_RESTRICTION);
        }
        catch (final Exception e) {
            LOGGER.error("Failed to check UserManager restriction: {}",
                    NO_CREATE_WINDOWS_RESTRICTION, e);
            // Returning false on failure makes an unreadable state look the same as window
            // creation being allowed.
            return false;
        }
    }

    @Override
    public void setEnabled(final boolean enabled) {
        try {
            // true adds the restriction, which blocks window creation. false clears only this
            // admin's setting of it, so the restriction can remain if another source also set it.
            if (enabled) {
                devicePolicyManager.addUserRestriction(adminComponent, NO_CREATE_WINDOWS_RESTRICTION);
            }
            else {
                devicePolicyManager.clearUserRestriction(adminComponent,
                        NO_CREATE_WINDOWS_RESTRICTION
                );
            }

        }
        catch (final Exception e) {
            LOGGER.error("Failed to set user restriction:: {}", NO_CREATE_WINDOWS_RESTRICTION, e);
        }
    }
}
