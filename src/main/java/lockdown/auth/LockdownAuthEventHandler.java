/*
 * Coordinates lockdown authentication reactions. A config change logs the user out and tracks
 * whether authentication was enabled in the previous config. An identity-provider conflict removes
 * the stored SSO certificate and sends logout messages on the message bus. Each message sent is
 * paired with a call on the state listener, so the listener hears start, stop, pause and resume in
 * fixed orders.
 */
package lockdown.auth;

import com.google.inject.Inject;

import app.messagebus.Message2;
import app.messagebus.MessageBus;

import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LockdownAuthEventHandler implements LockdownHandler {
    private final LockdownStateListener appManager;
    private final LockdownPostAuthenticationHandler postAuthHandler;
    private final IdpSsoCertCleaner ssoCertManager;
    private final LockdownSettingsStore lockdownStorage;
    private final MessageBus messageBus;

    @Inject
    public LockdownAuthEventHandler(
            LockdownStateListener lockdownAuthApplicationManager,
            LockdownPostAuthenticationHandler lockdownPostAuthenticationHandler,
            IdpSsoCertCleaner lockdownLogoutIdpSsoCertManager,
            LockdownSettingsStore lockdownStorage,
            MessageBus messageBus
    ) {
        this.appManager = lockdownAuthApplicationManager;
        this.postAuthHandler = lockdownPostAuthenticationHandler;
        this.ssoCertManager = lockdownLogoutIdpSsoCertManager;
        this.lockdownStorage = lockdownStorage;
        this.messageBus = messageBus;
    }

    /**
     * Sends the lockdown logout action, then calls onStart on the listener.
     */
    private void sendLogoutEvent() {
        messageBus.sendMessage(Message2.create("net.quaritor.mobicontrol.action.LOCKDOWN_LOGOUT_EVENT_ACTION"));
        appManager.onStart();
    }

    /**
     * Sends the multiuser user-logout action, then calls onStop on the listener.
     */
    private void sendUserLogoutEvent() {
        messageBus.sendMessage(Message2.create("net.quaritor.mobicontrol.multiuser.user_logout"));
        appManager.onStop();
    }

    /**
     * Pause runs before resume, so both packages handled by the listener are un-hidden in that
     * order.
     */
    private void hideConflictingApps() {
        appManager.onPause();
        appManager.onResume();
    }

    @Override
    public void manageLockdownConfigChange(boolean isFromKioskEnabledMode) {
        log.debug("Manage lockdown config change called isFromKioskEnabledMode: {}", isFromKioskEnabledMode);

        // Logout runs first on every config change, whatever the mode.
        logout();

        // The flag is set only when the change comes from kiosk mode with kiosk auth enabled.
        // Otherwise, a previously set flag triggers the app cleanup and is then cleared, so the
        // cleanup runs once per move away from an authenticated config. Example: with the flag
        // true and a call with false, apps are toggled and the flag becomes false; a second such
        // call does nothing more.
        if (isFromKioskEnabledMode && lockdownStorage.isKioskAuthEnabled()) {
            lockdownStorage.setAuthEnabledInPreviousConfig(true);
        } else if (lockdownStorage.isAuthEnabledInPreviousConfig()) {
            hideConflictingApps();

            lockdownStorage.setAuthEnabledInPreviousConfig(false);
        }
    }

    @Override
    public void handleIdpConflict() {
        log.debug("Handle SOTI IDP conflict called");
        // The certificate is removed before either logout message is sent.
        ssoCertManager.deleteIdpSsoCerts();
        sendLogoutEvent();
        sendUserLogoutEvent();
    }

    @Override
    public void handleAzureConflict() {
        log.debug("Handle MS Azure conflict called");
        // The Azure path skips the lockdown logout message and calls onPause directly before the
        // user logout.
        ssoCertManager.deleteIdpSsoCerts();
        appManager.onPause();
        sendUserLogoutEvent();
    }

    @Override
    public void logout() {
        log.debug("Lockdown logout called from profile change");
        postAuthHandler.processLogout(LockdownReason.AUTOMATIC_PROFILE_CHANGE);
    }

    private static final Logger log = LoggerFactory.getLogger(LockdownAuthEventHandler.class);

    private static final class Companion { }
}
