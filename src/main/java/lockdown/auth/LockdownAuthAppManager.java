/*
 * Reacts to lockdown state callbacks by changing app visibility through the device policy manager,
 * using the injected admin component. Resume and pause each un-hide one fixed package, while start
 * and stop do nothing.
 */
package lockdown.auth;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LockdownAuthAppManager implements LockdownStateListener {
    private final DevicePolicyManager devicePolicyManager;
    private final ComponentName admin;

    @Inject
    public LockdownAuthAppManager(DevicePolicyManager devicePolicyManager, @Admin ComponentName admin) {
        this.devicePolicyManager = devicePolicyManager;
        this.admin = admin;
    }

    /**
     * setApplicationHidden throws SecurityException when the admin is not a device or profile
     * owner. That exception is caught and logged, so the lifecycle callbacks never throw it.
     */
    private void setAppHidden(String pkg, boolean hidden) {
        try {
            // The boolean reports whether the hidden setting was updated; it is only logged.
            var result = devicePolicyManager.setApplicationHidden(admin, pkg, hidden);

            log.debug("applicationHiddenResult : {}", result);
        } catch (SecurityException e) {
            log.error("Failed to setApplicationHidden exception", e);
        }
    }

    @Override
    public void onStart() { }

    @Override
    public void onStop() { }

    @Override
    public void onResume() {
        setAppHidden("com.zenvovo.imda", false);
    }

    @Override
    public void onPause() {
        setAppHidden("com.azure.authenticator", false);
    }

    private static final Logger log = LoggerFactory.getLogger(LockdownAuthAppManager.class);
}
