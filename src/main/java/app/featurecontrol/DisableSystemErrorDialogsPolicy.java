package app.featurecontrol;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.os.UserManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Window creation control from Android 9 (its module's range): besides the window creation
 * restriction, the platform's system error dialogs restriction is set and cleared with it, so a
 * device that may create no windows shows no crash or ANR dialogs either.
 */
public class DisableSystemErrorDialogsPolicy extends WindowCreationPolicy {

    private static final Logger LOGGER = LoggerFactory.getLogger(DisableSystemErrorDialogsPolicy.class);

    private final ComponentName adminComponent;
    private final DevicePolicyManager devicePolicyManager;

    @Inject
    public DisableSystemErrorDialogsPolicy(@Admin final ComponentName adminComponent,
                                           final UserManager userManager,
                                           final DevicePolicyManager devicePolicyManager) {
        super(adminComponent, userManager, devicePolicyManager);
        this.adminComponent = adminComponent;
        this.devicePolicyManager = devicePolicyManager;
    }

    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        try {
            if (enabled) {
                devicePolicyManager.addUserRestriction(adminComponent, UserManager.DISALLOW_SYSTEM_ERROR_DIALOGS);
            } else {
                devicePolicyManager.clearUserRestriction(adminComponent, UserManager.DISALLOW_SYSTEM_ERROR_DIALOGS);
            }
        } catch (final Exception e) {
            LOGGER.error("Failed to set user restriction: {}", UserManager.DISALLOW_SYSTEM_ERROR_DIALOGS, e);
        }
    }
}
