package lockdown.auth;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import app.lockdown.PinEntryMode;
import app.lockdown.SessionNfcScreenType;
import app.lockdown.UnlockOption;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import net.quaritor.mobicontrol.admin.AdminModeManager;
import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;
import net.quaritor.mobicontrol.ui.UiNavigator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles navigation flow for lockdown scenarios, including NFC, PIN, and session handling.
 */
@Singleton
@Subscriber
public final class LockdownNavigator {

    public static final Companion COMPANION = new Companion();

    /**
     * Constructs a new instance of {@code LockdownNavigator}.
     *
     * @param uiNavigator
     *     Abstraction used to resolve activities for screens.
     * @param lockdownStorage
     *     Lockdown storage providing access to unlock configuration.
     * @param context
     *     Context used to start activities.
     * @param lockdownNfcReaderManager
     *     NFC reader manager used to check whether NFC is supported and enabled.
     * @param adminModeManager
     *     Admin mode manager used to skip unlock options in admin mode.
     * @param packageManager
     *     Package manager used to resolve emergency dialer activities.
     * @param localBroadcastManager
     *     Local broadcast manager used to send unlock session broadcasts.
     */
    @Inject
    public LockdownNavigator(
        UiNavigator uiNavigator,
        LockdownSettingsStore lockdownStorage,
        Context context,
        NfcTagReader lockdownNfcReaderManager,
        AdminModeManager adminModeManager,
        PackageManager packageManager,
        LocalBroadcastManager localBroadcastManager
    ) {
        this.uiNavigator = uiNavigator;
        this.lockdownStorage = lockdownStorage;
        this.context = context;
        this.lockdownNfcReaderManager = lockdownNfcReaderManager;
        this.adminModeManager = adminModeManager;
        this.packageManager = packageManager;
        this.localBroadcastManager = localBroadcastManager;
    }

    /**
     * Starts the session NFC flow if NFC is supported and enabled.
     */
    private void startSessionNfcFlow() {
        // NFC must be both supported and turned on. Otherwise no screen is shown and only a log
        // line is written.
        if (lockdownNfcReaderManager.isSupported() && lockdownNfcReaderManager.isEnabled()) {
            // An empty stored tag means no session tag has been saved yet, since storeNfcTag never
            // stores an empty one, so the save screen is chosen.
            boolean isSessionNfcTagConfigured = lockdownStorage.getSessionNfcTag().length() > 0;
            logger.debug("sessionNfcTagConfigured: {}", isSessionNfcTagConfigured);
            SessionNfcScreenType sessionNfcScreenType = null;

            if (!isSessionNfcTagConfigured) {
                sessionNfcScreenType = SessionNfcScreenType.SESSION_SAVE;
            } else if (isSessionNfcTagConfigured && lockdownStorage.isDeviceScreenLocked() && !lockdownStorage.isLockdownScreenUnlocked()) {
                sessionNfcScreenType = SessionNfcScreenType.SESSION_UNLOCK;
            }

            if (sessionNfcScreenType != null) {
                logger.debug("sessionNfcScreenType: {}", sessionNfcScreenType);
                launchSessionNfcScreen(sessionNfcScreenType);
            }
        } else {
            logger.debug("Unable to use NFC, either feature is not supported or off");
        }
    }

    /**
     * Starts the device PIN flow based on the unlock state and stored credentials.
     */
    private void startDevicePinFlow() {
        boolean isDeviceLockPinConfigured = lockdownStorage.isDeviceLockPinConfigured();
        logger.debug("isDeviceLockPinConfigured: {}", isDeviceLockPinConfigured);
        PinEntryMode pinEntryMode = null;

        // The PIN flow follows the same pattern. With no PIN configured, the user creates one. A
        // configured PIN prompts only in the locked, not-yet-unlocked state.
        if (!isDeviceLockPinConfigured) {
            pinEntryMode = PinEntryMode.PIN_CREATE;
        } else if (isDeviceLockPinConfigured && lockdownStorage.isDeviceScreenLocked() && !lockdownStorage.isLockdownScreenUnlocked()) {
            pinEntryMode = PinEntryMode.PIN_ENTER_UNLOCK_DEVICE;
        }

        if (pinEntryMode != null) {
            logger.debug("lockdownPinScreenType: {}", pinEntryMode);
            launchPinScreen(pinEntryMode);
        }
    }

    /**
     * Builds a new {@link Intent} for the given screen.
     */
    private Intent createScreenIntent(Context context, UiNavigator.Screen screen) {
        Intent intent = new Intent(context, uiNavigator.getClassForScreen(screen));
        // NEW_TASK is needed because context need not be an Activity. CLEAR_TOP removes any
        // activities above an existing instance of the screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Limits the intent to this app's own package.
        intent.setPackage(context.getPackageName());
        return intent;
    }

    /**
     * Creates an intent for launching the session NFC screen with the given screen type.
     */
    private Intent createSessionNfcIntent(SessionNfcScreenType sessionNfcScreenType) {
        Intent intent = createScreenIntent(context, UiNavigator.Screen.LOCKDOWN_SESSION_NFC);
        // The screen type is passed as its enum name, so renaming a constant changes the extra's
        // value.
        intent.putExtra(SESSION_NFC_SCREEN_TYPE_EXTRA, sessionNfcScreenType.name());
        return intent;
    }

    /**
     * Returns the given PIN length, defaulting to {@link #DEFAULT_PIN_LENGTH}
     * when the value is absent or not positive.
     */
    private int resolvePinLength(Integer pinLength) {
        // Null, zero and negative lengths fall back to DEFAULT_PIN_LENGTH. For example, null, 0 or
        // -2 give 6, while 4 gives 4.
        Integer valueToTest = pinLength != null && pinLength <= 0 ? null : pinLength;
        if (valueToTest != null) {
            return valueToTest;
        }
        return DEFAULT_PIN_LENGTH;
    }

    /**
     * Broadcasts intent to finish unlock session.
     */
    private void broadcastFinishUnlock() {
        // This action string must match the one on finishUnlockSession's subscription; both are
        // written out literally.
        localBroadcastManager.sendBroadcast(new Intent("net.quaritor.mobicontrol.action.LOCKDOWN_FINISH_UNLOCK_SESSION_ACTION"));
    }

    /**
     * Broadcasts intent to refresh unlock session.
     */
    private void broadcastRefreshUnlock() {
        Intent refreshIntent = new Intent("net.quaritor.mobicontrol.action.LOCKDOWN_REFRESH_UNLOCK_SESSION_ACTION");
        localBroadcastManager.sendBroadcast(refreshIntent);
    }

    /**
     * Launches the pin screen based on the given type.
     */
    private void launchPinScreen(PinEntryMode type) {
        Intent intent = createScreenIntent(context, UiNavigator.Screen.LOCKDOWN_SESSION_PIN);
        intent.putExtra(LOCKDOWN_PIN_SCREEN_TYPE_EXTRA, type.getValue());
        context.startActivity(intent);
    }

    /**
     * Launches the session NFC screen with the given screen type.
     *
     * @param sessionNfcScreenType
     *     The session NFC screen type.
     */
    private void launchSessionNfcScreen(SessionNfcScreenType sessionNfcScreenType) {
        Intent intent = createSessionNfcIntent(sessionNfcScreenType);
        context.startActivity(intent);
    }

    /**
     * Launches an emergency call dialer if available on the device.
     *
     * @return True if a dialer was launched, false otherwise.
     */
    public boolean launchEmergencyDialer() {
        Intent emergencyCallIntent = new Intent("android.intent.action.DIAL");
        // The bare tel: URI opens the dialer with no number filled in.
        emergencyCallIntent.setData(Uri.parse("tel:"));
        emergencyCallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Checking resolveActivity first avoids ActivityNotFoundException on devices that have no
        // dialer.
        if (packageManager.resolveActivity(emergencyCallIntent, 0) != null) {
            logger.debug("Launching emergency call dialer");
            context.startActivity(emergencyCallIntent);
            return true;
        }
        logger.debug("Unable to launch emergency call dialer - matching activity not found");
        return false;
    }

    /**
     * Broadcasts an intent to finish the unlock session.
     */
    @Subscriptions(@Subscription("net.quaritor.mobicontrol.action.LOCKDOWN_FINISH_UNLOCK_SESSION_ACTION"))
    public void finishUnlockSession() {
        broadcastFinishUnlock();
    }

    /**
     * Broadcasts an intent to refresh the unlock session.
     */
    @Subscriptions(@Subscription("net.quaritor.mobicontrol.action.LOCKDOWN_REFRESH_UNLOCK_SESSION_ACTION"))
    public void refreshUnlockSession() {
        broadcastRefreshUnlock();
    }

    /**
     * Launches the authentication provider listing screen.
     */
    public void openAuthProviderListing() {
        Intent intent = createScreenIntent(context, UiNavigator.Screen.LOCKDOWN_AUTH_PROVIDER_LISTING);
        context.startActivity(intent);
    }

    /**
     * Launches the IDP credentials login screen with the given URI and redirect URL.
     */
    public void openIdpLogin(Context context, String uri, String redirectUrl) {
        Intent intent = createScreenIntent(context, UiNavigator.Screen.IDP_CREDENTIALS_LOGIN);
        intent.putExtra(IDP_URI_EXTRA, uri);
        intent.putExtra(REDIRECT_URI_EXTRA, redirectUrl);
        context.startActivity(intent);
    }

    /**
     * Launches the NFC authentication screen.
     */
    public void openNfcAuth() {
        Intent intent = createScreenIntent(context, UiNavigator.Screen.LOCKDOWN_NFC_AUTH_ACTIVITY);
        context.startActivity(intent);
    }

    /**
     * Launches the session PIN validation screen with the expected PIN length.
     */
    public void openSessionPin(Integer pinLength) {
        Intent intent = createScreenIntent(context, UiNavigator.Screen.LOCKDOWN_SESSION_PIN);
        intent.putExtra(LOCKDOWN_PIN_SCREEN_TYPE_EXTRA, PinEntryMode.PIN_ENTER_NFC_VALIDATE.getValue());
        // The extra is always a positive int, because resolvePinLength never returns zero or less.
        intent.putExtra(NFC_AUTH_PIN_LENGTH_EXTRA, resolvePinLength(pinLength));
        context.startActivity(intent);
    }

    /**
     * Launches the PIN attempts exhausted screen.
     */
    public void openPinAttemptExhausted() {
        Intent intent = createScreenIntent(context, UiNavigator.Screen.LOCKDOWN_NFC_PIN_ATTEMPT_EXHAUST_SCREEN);
        // setFlags replaces the flags set by createScreenIntent. CLEAR_TOP is dropped, and
        // CLEAR_TASK empties the whole task before this screen starts.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Processes unlock options based on the current unlock state and stored settings.
     */
    public void processUnlockOptions() {
        // Admin mode and a logged-in user both return without the finish broadcast. Every other
        // path that launches no PIN screen ends with that broadcast.
        if (lockdownStorage.isNotifyKioskStateOn()) {
            if (adminModeManager.isAdminMode()) {
                logger.debug("Session unlock - Agent in admin mode, skip unlock options process");
                return;
            }
            boolean isUserLoggedIn = lockdownStorage.isKioskUserLoggedIn();
            UnlockOption unlockOptionType = lockdownStorage.getUnlockOption();
            logger.debug("Session unlock - isUserLoggedIn: {}, unlockOptionType: {}", isUserLoggedIn, unlockOptionType);
            if (isUserLoggedIn) {
                if (unlockOptionType == UnlockOption.SESSION_PIN) {
                    startDevicePinFlow();
                } else if (unlockOptionType == UnlockOption.SESSION_NFC) {
                    startSessionNfcFlow();
                } else {
                    logger.debug("Unsupported unlock option type value");
                }
                return;
            }
            // Before login, only the PIN option is handled, and only when a default session PIN
            // exists. NFC and other options fall through to the finish broadcast.
            if (unlockOptionType == UnlockOption.SESSION_PIN) {
                CharSequence defaultSessionPin = lockdownStorage.getDefaultSessionPin();
                if (defaultSessionPin == null || defaultSessionPin.length() == 0) {
                    logger.debug("Default session pin is empty, skip unlock options process");
                } else if (lockdownStorage.isDeviceScreenLocked() && !lockdownStorage.isLockdownScreenUnlocked()) {
                    logger.debug("Show device unlock for pre-auth");
                    launchPinScreen(PinEntryMode.PIN_ENTER_UNLOCK_DEVICE);
                    return;
                }
            }
        }
        logger.debug("Send unlock session finish broadcast");
        broadcastFinishUnlock();
    }

    private final UiNavigator uiNavigator;

    private final LockdownSettingsStore lockdownStorage;

    private final Context context;

    private final NfcTagReader lockdownNfcReaderManager;

    private final AdminModeManager adminModeManager;

    private final PackageManager packageManager;

    private final LocalBroadcastManager localBroadcastManager;

    private static final Logger logger = LoggerFactory.getLogger(LockdownNavigator.class);

    /**
     * Used when openSessionPin receives no usable length.
     */
    public static final int DEFAULT_PIN_LENGTH = 6;

    public static final String SESSION_NFC_SCREEN_TYPE_EXTRA = "SessionNfcScreenType";
    public static final String IDP_URI_EXTRA = "Idp_uri";
    public static final String REDIRECT_URI_EXTRA = "redirect_uri";
    public static final String LOCKDOWN_PIN_SCREEN_TYPE_EXTRA = "LockdownPinScreenType";
    public static final String NFC_AUTH_PIN_LENGTH_EXTRA = "LockdownNfcAuthPinLength";

    public static final class Companion {
        private Companion() {
        }
    }
}
