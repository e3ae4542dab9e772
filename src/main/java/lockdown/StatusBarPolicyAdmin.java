/*
 * Uses DevicePolicyManager, acting as the admin component, to disable the status bar while
 * lockdown runs. On start it checks the status bar feature. If the feature is disabled, it
 * disables secure notifications on the keyguard and disables the status bar; otherwise it runs the
 * end path. The end path, also triggered by the "finish" message on the lockdown channel,
 * re-enables the status bar.
 */
package lockdown;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;

import app.featurecontrol.StatusBarFeature;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StatusBarPolicyAdmin implements LockdownListener {
    private static final Logger LOG = LoggerFactory.getLogger(StatusBarPolicyAdmin.class);

    private final ComponentName adminComponent;
    private final DevicePolicyManager devicePolicyManager;
    private final StatusBarFeature kioskState;

    @Inject
    protected StatusBarPolicyAdmin(@Admin ComponentName componentName,
                                   DevicePolicyManager devicePolicyManager,
                                   StatusBarFeature kioskState) {
        this.adminComponent = componentName;
        this.devicePolicyManager = devicePolicyManager;
        this.kioskState = kioskState;
    }

    /**
     * Kiosk counts as active when the StatusBarFeature reports itself disabled.
     */
    private boolean isKioskActive() {
        return kioskState.isDisabled();
    }

    @Override
    public void onLockdownStart() {
        if (isKioskActive()) {
            blockKeyguardFeatures();

            boolean result = disableStatusBar();
            LOG.debug("disable status bar success= {}", result);
        } else {
            onLockdownEnd();
        }
    }

    @Override
    @Subscriptions(@Subscription(action = "finish", value = "net.quaritor.mobicontrol.lockdown"))
    public void onLockdownEnd() {
        boolean result = enableStatusBar();
        LOG.debug("enable status bar success= {}", result);
    }

    /**
     * Returns the platform's success flag, which onLockdownStart only logs.
     */
    boolean disableStatusBar() {
        return devicePolicyManager.setStatusBarDisabled(adminComponent, true);
    }

    void blockKeyguardFeatures() {
        // Sets the admin's whole keyguard disabled-features mask to this single flag, replacing
        // any flags set before.
        devicePolicyManager.setKeyguardDisabledFeatures(adminComponent, DevicePolicyManager.KEYGUARD_DISABLE_SECURE_NOTIFICATIONS);
    }

    boolean enableStatusBar() {
        return devicePolicyManager.setStatusBarDisabled(adminComponent, false);
    }
}
