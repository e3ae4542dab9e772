/*
 * Decides what a command URI does for shared device sessions by checking settings in a fixed order
 * and taking the first branch that matches; the URI itself is never read. Kiosk authentication and
 * managed logout each only show a toast. A local login requirement either logs out, applies the
 * session or opens the shared device screen. A native user triggers authenticator initialization,
 * and otherwise a plain message is shown. Every path returns true.
 */
package app.kiosk;

import android.app.Activity;
import android.net.Uri;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.ApplicationStartManager;
import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;
import net.quaritor.mobicontrol.shareddevice.SharedDeviceManager;

import app.zenvovo.AuthenticatorLifecycle;
import app.shareddevice.SharedDeviceNavigator;
import app.shareddevice.SharedDeviceSessionHandler;

import toast.ToastManager;

public class LockdownStateLauncher extends UriLaunchHandler {

    private final SharedDeviceManager sharedDeviceManager;

    private final SharedDeviceNavigator sharedDeviceLauncher;

    private final AuthenticatorLifecycle sharedDeviceInitializer;

    private final LockdownSettingsStore lockdownManager;
    private final SharedDeviceSessionHandler sharedDeviceSession;

    @Inject
    LockdownStateLauncher(ApplicationStartManager applicationStartManager,
                          ToastManager messenger,
                          SharedDeviceSessionHandler sharedDeviceSession,
                          SharedDeviceManager sharedDeviceManager,
                          SharedDeviceNavigator sharedDeviceLauncher,
                          AuthenticatorLifecycle sharedDeviceInitializer,
                          LockdownSettingsStore lockdownManager) {
        super(applicationStartManager, messenger);
        this.sharedDeviceSession = sharedDeviceSession;

        this.sharedDeviceManager = sharedDeviceManager;
        this.sharedDeviceLauncher = sharedDeviceLauncher;
        this.sharedDeviceInitializer = sharedDeviceInitializer;
        this.lockdownManager = lockdownManager;
    }

    @Override
    public boolean launch(Activity activity, Uri url) {
        // Checked first, so enabled kiosk authentication takes precedence over every shared device
        // setting.
        if (lockdownManager.isKioskAuthEnabled()) {
            getMessenger().showToast(R.string.authenticated_lockdown_applied);
        } else if (sharedDeviceManager.isManagedLogoutSupported()) {
            getMessenger().showToast(R.string.sso_wrong_configuration);
        } else if (sharedDeviceManager.isLocalLoginRequired()) {
            // When isAzureUser passes, a user logged in as shared is logged out. Otherwise the
            // session is applied only if the last login did not fail, and nothing happens after a
            // failed login.
            if (sharedDeviceManager.isAzureUser()) {
                if (sharedDeviceManager.isLoggedInAsSharedUser()) {
                    sharedDeviceSession.logout();
                } else if (!sharedDeviceManager.isLoginFailed()) {
                    sharedDeviceSession.applyToActivity(activity);
                }
            } else {
                // Users who need local login but fail isAzureUser get the shared device screen
                // instead.
                sharedDeviceLauncher.showSharedDevice(activity);
            }
        } else if (sharedDeviceManager.isNativeUser()) {
            sharedDeviceInitializer.initialize();
        } else {
            showMessage("Shared Devices is not applied!");
        }
        return true;
    }
}
