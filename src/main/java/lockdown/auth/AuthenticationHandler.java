/*
 * Runs kiosk lockdown sign-in and sign-out for a singleton that chooses among three routes from
 * the loaded auth config: an IDP credentials page driven by an authorize URL, NFC tag login
 * against the IDP, and tenant-based login. Accepted responses from each route end in
 * completeLogin, which hands the user to the post-authentication handler and then clears
 * per-attempt state. The mutable fields carry an attempt across calls: authConfig is loaded by
 * startLogin or startForgotPin, the weak activity references hold the screens that host the UI,
 * pendingNfcTag travels from an NFC attempt to a retry or a later login, and two flags steer the
 * asynchronous response callbacks. Until a config has been loaded, getAuthConfig returns null and
 * submitAuthCode and startNfcLogin send no request. Message-bus handlers react to shutdown,
 * post-startup, screen on/off and kiosk-enable events by updating storage and resetting session
 * state.
 */
package lockdown.auth;

import android.app.Activity;

import app.lockdown.AuthType;
import app.lockdown.AzureConfigItem;
import app.lockdown.DirectoriesItem;
import app.lockdown.DirectoryType;
import app.lockdown.ErrorBody;
import app.lockdown.ErrorCode;
import app.lockdown.HomeScreenItem;
import app.lockdown.IdpConfigItem;
import app.lockdown.LockdownAuthConfigModel;
import app.lockdown.LockdownNfcValidateResponse;
import app.lockdown.LockdownUserDetails2;
import app.lockdown.UnlockOption;
import app.lockdown.UserGroupItem;

import app.netinfo.ConnectivityState;

import app.messagebus.Subscriber;
import app.messagebus.Subscriptions;
import app.messagebus.Subscription;

import nfc.NfcReadListener;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.inject.Inject;
import javax.inject.Singleton;

import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;
import net.quaritor.mobicontrol.lockdown.auth.AuthEventType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import kotlin.text.StringsKt;

/**
 * Registered as a message-bus subscriber, so each method marked with a Subscription runs when a
 * message with that name is posted.
 */
@Subscriber
@Singleton
public final class AuthenticationHandler implements NfcReadListener {

    /**
     * Used as the zero long for clearing the locked-screen finish time and for the notifyFinish
     * call made after an NFC response.
     */
    private static final long ZERO_DELAY = 0L;

    /**
     * Static holder with no members and a private constructor.
     */
    public static final Companion Companion = new Companion();

    private final LockdownSettingsStore storage;
    private final LockdownAuthConfigLoader authConfigParser;
    private final IdpAuthManager idpAuthenticationManager;
    private final LockdownPostAuthenticationHandler postAuthenticationHandler;
    private final AuthProgressDialogHelper authProgressDialogHelper;
    private final NfcTagReader nfcReaderManager;
    private final BottomSheetLauncher bottomSheetLauncher;
    private final LockdownAuthHandler2 azureAuthenticator;
    private final ConnectivityState networkInfo;
    private final LockdownSessionManager nfcSessionManager;
    private final LockdownNavigator authActivityUiHelper;
    private final LockdownHandler ssoConflictManager;
    private final LockdownStateListener applicationManager;
    /**
     * Set just before an NFC request is sent and cleared when its response callback returns, as
     * well as by startLogin and logout; while it is true, startNfcLogin ignores further tags, so a
     * second tap during a request is dropped.
     */
    private boolean isNfcLoginInProgress;
    /**
     * True from startForgotPin opening the credentials page until the auth-code response is
     * handled; it makes submitAuthCode send an empty rId, makes handleLoginSuccess save the new
     * PIN instead of signing in, and stops dismissAndReset from sending a finish notice.
     */
    private boolean isProcessingIdpForgotPin;
    /**
     * Tag from the latest NFC attempt, with empty meaning none. retryNfcLogin resends it,
     * submitAuthCode sends it as the rId, and completeLogin stores it on success and then clears
     * it.
     */
    private String pendingNfcTag = "";
    /**
     * Null until startLogin, or startForgotPin when still unset, loads it from the file name kept
     * in storage; every lookup through getAuthConfig treats null as nothing configured.
     */
    private LockdownAuthConfigModel authConfig;
    /**
     * Weak, so the singleton does not keep a finished activity from being collected; reads check
     * get() for null before using the activity, and clearPendingState drops it after each attempt.
     */
    private WeakReference<Activity> currentActivityRef;
    /**
     * Set when NFC is chosen in onAuthenticationTypeSelected so that onTagRead can finish that
     * screen once a tag arrives; cleared by clearPendingState.
     */
    private WeakReference<Activity> nfcActivityRef;

    /**
     * Created once through injection; the constructor only stores the collaborators, and none of
     * them is reassigned afterwards.
     */
    @Inject
    public AuthenticationHandler(final LockdownSettingsStore lockdownStorage,
            final LockdownAuthConfigLoader lockdownAuthConfigParser, final IdpAuthManager lockdownIdpAuthenticationManager,
            final LockdownPostAuthenticationHandler lockdownPostAuthenticationHandler,
            final AuthProgressDialogHelper lockdownAuthProgressDialogHelper,
            final NfcTagReader lockdownNfcReaderManager, final BottomSheetLauncher bottomSheetLauncherUtil,
            final LockdownAuthHandler2 lockdownAzureAuthenticator, final ConnectivityState networkInfo,
            final LockdownSessionManager lockdownNfcSessionManager, final LockdownNavigator lockdownAuthActivityUiHelper,
            final LockdownHandler lockdownAuthSsoConflictManager, final LockdownStateListener lockdownApplicationManager) {
        storage = lockdownStorage;
        authConfigParser = lockdownAuthConfigParser;
        idpAuthenticationManager = lockdownIdpAuthenticationManager;
        postAuthenticationHandler = lockdownPostAuthenticationHandler;
        authProgressDialogHelper = lockdownAuthProgressDialogHelper;
        nfcReaderManager = lockdownNfcReaderManager;
        bottomSheetLauncher = bottomSheetLauncherUtil;
        azureAuthenticator = lockdownAzureAuthenticator;
        this.networkInfo = networkInfo;
        nfcSessionManager = lockdownNfcSessionManager;
        authActivityUiHelper = lockdownAuthActivityUiHelper;
        ssoConflictManager = lockdownAuthSsoConflictManager;
        applicationManager = lockdownApplicationManager;
    }

    /**
     * Final step shared by the credentials, NFC and tenant routes. The post-authentication handler
     * decides success; on success the UI is told, and in snap home-screen mode the auth screen is
     * closed. A non-empty pending tag is then stored as the user's NFC tag. For example, a
     * successful NFC login with tag T stores T and resets the passcode. On failure a
     * tenant-directory login is also logged out of the authenticator. Both outcomes clear the tag
     * and the activity references.
     */
    private void completeLogin(
            final LockdownUserDetails2 lockdownUserDetails, final ArrayList<UserGroupItem> userGroups,
            final ArrayList<HomeScreenItem> homeScreens, final DirectoryType directoryType,
            final AuthType authType, final String referenceId) {
        final boolean status = postAuthenticationHandler.authenticateUser(
                lockdownUserDetails, userGroups, homeScreens, directoryType, authType, referenceId);

        if (status) {
            // An empty pin hash leaves the device-lock flag as startLogin set it, which is false.
            if (lockdownUserDetails.getPinHash().length() > 0) {
                storage.setDeviceLockPinConfigured(true);
            }
            bottomSheetLauncher.notifyAuthSuccess();

            if (storage.isSnapHomeScreen()) {
                bottomSheetLauncher.finishLockdownAuth(authActivityUiHelper);
            }

            // Non-empty only after an NFC attempt: directly on NFC success, or on a later
            // credentials login when a tag-not-associated error kept the tag.
            if (!pendingNfcTag.isEmpty()) {
                nfcSessionManager.storeNfcTag(pendingNfcTag);
                nfcSessionManager.resetPasscodeIfNfc();
            }
        } else if (directoryType == DirectoryType.MS_AUTHENTICATOR) {
            azureAuthenticator.logout();
            bottomSheetLauncher.notifyAuthFailed(300);
        } else {
            bottomSheetLauncher.notifyAuthFailed(300);
        }

        pendingNfcTag = "";
        clearPendingState();
    }

    /**
     * Shared by every entry point that checks connectivity first; it shows the no-connection toast
     * and sends the usual failure notice.
     */
    private void showNoConnection() {
        authProgressDialogHelper.showResourceToast(R.string.str_no_connection);
        bottomSheetLauncher.notifyAuthFailed(300);
    }

    /**
     * Returns true when the code is one of the manager's PIN-configuration errors, so the caller
     * skips its generic failure. Only ERROR_CODE_TAG_NOT_ASSOCIATED keeps the pending tag. In snap
     * mode a bottom sheet shows NFC association with the numeric code. Otherwise a dialog offers
     * two actions: reopen the credentials page, or send a finish notice. Outside snap mode with no
     * remembered activity, nothing is shown but true is still returned.
     */
    private boolean handleIdpError(
            final IdpConfigItem idpConfigItem, final ErrorCode errorCode) {
        if (idpAuthenticationManager.isPinConfigError(errorCode)) {
            if (errorCode != ErrorCode.ERROR_CODE_TAG_NOT_ASSOCIATED) {
                pendingNfcTag = "";
            }

            if (storage.isSnapHomeScreen()) {
                bottomSheetLauncher.showBottomSheet(
                        AuthEventType.NFC_ASSOCIATION, 500, errorCode.getCode());
            } else if (currentActivityRef != null) {
                // Copied to a local so the dialog action uses the activity remembered now, even if
                // the field is replaced or cleared before the user taps.
                final WeakReference<Activity> activityRef = currentActivityRef;
                authProgressDialogHelper.showNfcErrorDialogFromRef(currentActivityRef, () -> {
                    final Activity currentActivity = activityRef.get();
                    if (currentActivity != null) {
                        showIdpCredentials(currentActivity, idpConfigItem, false, "");
                    }

                    return Unit.INSTANCE;
                }, () -> {
                    bottomSheetLauncher.notifyFinish();
                    return Unit.INSTANCE;
                }, errorCode);
            }
            return true;
        }
        return false;
    }

    /**
     * Handles the two PIN errors and returns false for any other code. A provide-PIN error opens
     * session-PIN entry with the length from the error body, or null without a body. An
     * incorrect-PIN error passes false and the remaining attempts to the listener. In both cases
     * the pending tag is still held, so retryNfcLogin can resend it with the PIN the user enters.
     */
    private boolean handleNfcPinError(
            final ErrorCode errorCode, final ErrorBody errorBody,
            final Function2<? super Boolean, ? super Integer, Unit> nfcLoginListener) {
        if (idpAuthenticationManager.isProvidePinError(errorCode)) {
            LOG.debug("Handle lockdown nfc provide pin error code");

            authActivityUiHelper.openSessionPin(
                    errorBody != null
                            ? errorBody.getPinLength() : null);
            return true;
        } else if (idpAuthenticationManager.isIncorrectPin(errorCode)) {
            LOG.debug("Handle lockdown nfc incorrect pin error code");
            if (nfcLoginListener != null) {
                nfcLoginListener.invoke(
                        false,
                        errorBody != null ? errorBody.getRemainingAttempts()
                                : null);
            }
            return true;
        }
        return false;
    }

    /**
     * When the unlock option is SESSION_PIN but the response carries no pin hash, the login is not
     * completed. The tag is dropped and the credentials page is reopened instead, and the caller
     * returns before calling completeLogin or its listener.
     */
    private boolean handlePinUnavailableCheck(
            final LockdownUserDetails2 lockdownUserDetails, final IdpConfigItem idpConfigItem) {
        if (storage.getUnlockOption()
                == UnlockOption.SESSION_PIN
                && lockdownUserDetails.getPinHash().isEmpty()) {
            LOG.debug("User PIN not available in response for device unlock");
            pendingNfcTag = "";
            if (currentActivityRef != null) {
                final Activity currentActivity = currentActivityRef.get();
                if (currentActivity != null) {
                    showIdpCredentials(currentActivity, idpConfigItem, false, "");
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Logs out only when a user is logged in and the agent-restart setting is on. A null activity
     * means no progress dialog, and a null callback means no completion call.
     */
    private void logoutOnAgentRestart() {
        final boolean isUserLoggedIn = storage.isKioskUserLoggedIn();
        final boolean isUserLogoutOnAgentRestart = storage.isLogoutOnAgentRestart();

        LOG.debug(
                "User logout on agent restart - isUserLoggedIn: {}, isUserLogoutOnAgentRestart: {}",
                isUserLoggedIn, isUserLogoutOnAgentRestart);

        if (isUserLoggedIn && isUserLogoutOnAgentRestart) {
            logout(null, LockdownReason.AUTOMATIC_AGENT_RESTART, null);
        }
    }

    /**
     * Needs the shutdown flag that onDeviceShutdown records. It returns true only when it logged
     * out, and the caller then skips the agent-restart check. For example, with shutdown recorded,
     * a user logged in, the device setting off and the agent setting on, it returns false and the
     * agent-restart logout runs instead.
     */
    private boolean logoutOnDeviceRestart(final boolean isDeviceShutdownHappened) {
        final boolean isUserLoggedIn = storage.isKioskUserLoggedIn();
        final boolean isUserLogoutOnDeviceRestart = storage.isLogoutOnDeviceRestart();

        LOG.debug(
                "User logout on device restart"
                        + " - isUserLoggedIn: {}, isUserLogoutOnDeviceRestart: {}",
                isUserLoggedIn, isUserLogoutOnDeviceRestart);

        if (isDeviceShutdownHappened && isUserLoggedIn && isUserLogoutOnDeviceRestart) {
            logout(null, LockdownReason.AUTOMATIC_DEVICE_RESTART, null);
            return true;
        }
        return false;
    }

    /**
     * Kotlin's equals with ignoreCase set to true, so "AbC" matches "abc", and two nulls compare
     * equal.
     */
    private boolean isSameRid(final String rId, final String loggedInRId) {
        return StringsKt.equals(rId, loggedInRId, true);
    }

    /**
     * Asks UnlockOptionFilter whether the stored unlock option is supported; the answer gates the
     * screen-off lock in onScreenOff.
     */
    private boolean isSessionPinUnlock() {
        return UnlockOptionFilter.INSTANCE.isUnlockOptionSupported(
                storage.getUnlockOption());
    }

    /**
     * The logout-pending flag is cleared first and is set again only when a tenant login is
     * active. In that case the login is marked inactive and an empty activity is launched.
     */
    private void clearActivityStack() {
        azureAuthenticator.setLogoutPending(false);
        if (azureAuthenticator.isLoginActive()) {
            LOG.debug("Proceed to clear activity stack.");
            azureAuthenticator.setLoginActive(false);
            azureAuthenticator.setLogoutPending(true);
            bottomSheetLauncher.launchEmptyActivity();
        }
    }

    /**
     * Gated on kiosk auth like the other reset helpers, so nothing is sent while lockdown
     * authentication is off.
     */
    private void notifyPasswordPolicy() {
        if (storage.isKioskAuthEnabled()) {
            LOG.debug("Notify lockdown auth password policy called");
            postAuthenticationHandler.sendAuthPolicyAction();
        }
    }

    /**
     * Drops both activity references; called at the end of each attempt so a later callback does
     * not reach a stale screen.
     */
    private void clearPendingState() {
        currentActivityRef = null;
        nfcActivityRef = null;
    }

    /**
     * Asks the post-authentication handler to reset login state, only while kiosk auth is enabled.
     */
    private void resetLocalStates() {
        if (storage.isKioskAuthEnabled()) {
            LOG.debug("Reset lockdown local states called");
            postAuthenticationHandler.resetLoginState();
        }
    }

    /**
     * Zeroes the failed-attempt count and the locked-screen finish time, so a newly saved PIN
     * starts without a carried-over lockout.
     */
    private void resetPinState() {
        storage.setMaxFailedAttempts(0);
        storage.setLockedScreenFinishTime(ZERO_DELAY);
    }

    /**
     * Resets the device session through the post-authentication handler, only while kiosk auth is
     * enabled.
     */
    private void applyScreenTimeout() {
        if (storage.isKioskAuthEnabled()) {
            LOG.debug("Apply device screen timeout called");
            postAuthenticationHandler.resetDeviceSession();
        }
    }

    /**
     * Clears the session PIN through the post-authentication handler, only while kiosk auth is
     * enabled.
     */
    private void tryResetDevicePin() {
        if (storage.isKioskAuthEnabled()) {
            LOG.debug("Try reset device lock pin called");
            postAuthenticationHandler.clearSessionPin();
        }
    }

    /**
     * Does nothing without a live remembered activity, in snap mode too. runOnUiThread runs the
     * block at once on the main thread and posts it otherwise, so callers may be on any thread.
     */
    private void showAuthenticatingProgress() {
        if (currentActivityRef != null) {
            final Activity currentActivity = currentActivityRef.get();
            if (currentActivity != null) {
                currentActivity.runOnUiThread(() -> {
                    if (storage.isSnapHomeScreen()) {
                        bottomSheetLauncher.showBottomSheet(
                                AuthEventType.AUTHENTICATION_PROGRESS);
                    } else {
                        authProgressDialogHelper.showProgressDialog(currentActivity, currentActivity.getString(R.string.authenticating_msg), false);
                    }
                });
            }
        }
    }

    /**
     * Handles a 200 auth-code response. During forgot-PIN the new PIN is saved only when a user is
     * logged in and the returned rId matches the logged-in rId, ignoring case. The success toast
     * shows either way. Otherwise the user is signed in as an IDP credentials login with that
     * directory's groups, the configured home screens, and the reference id or "" when it is
     * missing.
     */
    private void handleLoginSuccess(final LockdownUserDetails2 lockdownUserDetailsItem) {
        LOG.debug("isProcessingIdpForgotPin: {}", isProcessingIdpForgotPin);

        if (isProcessingIdpForgotPin) {
            if (storage.isKioskUserLoggedIn()) {
                final String rId = lockdownUserDetailsItem.getRId();
                final String loggedInRId = storage.getLoggedInUserRId();
                if (isSameRid(rId, loggedInRId)) {
                    updateForgotPinDetails(lockdownUserDetailsItem);
                }
            }
            authProgressDialogHelper.showResourceToast(R.string.forgot_pin_success);
        } else {
            final IdpConfigItem idpDirectory = getIdpDirectory();
            final ArrayList<UserGroupItem> userGroups =
                    idpDirectory != null ? idpDirectory.getUserGroups() : null;
            final LockdownAuthConfigModel authConfigModel = getAuthConfig();
            final ArrayList<HomeScreenItem> homeScreens =
                    authConfigModel != null ? authConfigModel.getHomeScreens() : null;
            final IdpConfigItem idpConfig = getIdpDirectory();
            final String referenceId = idpConfig != null ? idpConfig.getReferenceId() : null;

            completeLogin(lockdownUserDetailsItem, userGroups, homeScreens,
                    DirectoryType.SOTI_IDP, AuthType.USER_CREDENTIALS,
                    referenceId != null ? referenceId : "");
        }
    }

    /**
     * Saves the hash, algorithm and length from the response, clears the lockout counters, then
     * asks for the unlock session to be refreshed.
     */
    private void updateForgotPinDetails(final LockdownUserDetails2 lockdownUserDetails) {
        LOG.debug("Forgot pin - update user pin details");

        storage.saveLoggedInUserPin(lockdownUserDetails.getPinHash(),
                lockdownUserDetails.getPinHashAlgorithm(), lockdownUserDetails.getPinLength());

        resetPinState();
        postAuthenticationHandler.sendRefreshUnlockSession();
    }

    /**
     * Handles the conflict with the IDP route first, then reads the tenant id through the nullable
     * config chain. A missing or empty id logs out, sends a finish notice and calls onStart. No
     * network shows the no-connection notice. Otherwise the authenticator logs in with the tenant,
     * and its callback either completes the login on 200 or logs out, reports failure, calls
     * onStart and drops the activity references.
     */
    private void startAzureLogin(final Activity activity) {
        ssoConflictManager.handleAzureConflict();
        final LockdownAuthConfigModel authConfigModel = getAuthConfig();
        final DirectoriesItem directoriesItem =
                authConfigModel != null ? authConfigModel.getDirectories() : null;
        final AzureConfigItem azureConfig =
                directoriesItem != null ? directoriesItem.getAzureConfigItem() : null;
        final String tenantId = azureConfig != null ? azureConfig.getTenantId() : null;

        if (tenantId == null || tenantId.isEmpty()) {
            LOG.debug("Azure tenantId is empty");
            azureAuthenticator.logout();
            bottomSheetLauncher.notifyFinish();
            applicationManager.onStart();
        } else if (!networkInfo.isNetworkAvailable()) {
            showNoConnection();
        } else {
            azureAuthenticator.login(activity,
                    tenantId.toString(), lockdownUserDetailsItem -> {
                        LOG.debug("AzureLogin statusCode: {}, firstName: {}",
                                lockdownUserDetailsItem.getStatusCode(),
                                lockdownUserDetailsItem.getFirstName());

                        if (lockdownUserDetailsItem.getStatusCode() == 200) {
                            // azureConfig cannot be null here, because the non-empty tenantId was
                            // read from it.
                            final ArrayList<UserGroupItem> userGroups =
                                    azureConfig.getUserGroups();
                            final LockdownAuthConfigModel authConfigModel1 = getAuthConfig();
                            final ArrayList<HomeScreenItem> homeScreens =
                                    authConfigModel1 != null
                                            ? authConfigModel1.getHomeScreens() : null;
                            final String referenceId = azureConfig.getReferenceId();

                            completeLogin(lockdownUserDetailsItem, userGroups, homeScreens,
                                    DirectoryType.MS_AUTHENTICATOR, AuthType.UNSPECIFIED,
                                    referenceId != null ? referenceId : "");
                        } else {
                            azureAuthenticator.logout();
                            bottomSheetLauncher.notifyAuthFailed(300);
                            applicationManager.onStart();
                            clearPendingState();
                        }
                        return Unit.INSTANCE;
                    });
        }
    }

    /**
     * Remembers the activity for later progress and error UI, then shows the provider choice as a
     * bottom sheet in snap mode or as a listing screen otherwise.
     */
    private void showDirectoryListing(final Activity activity) {
        currentActivityRef = new WeakReference<>(activity);
        LOG.debug("Do show directory listing UI: {}", activity);
        if (storage.isSnapHomeScreen()) {
            bottomSheetLauncher.showBottomSheet(AuthEventType.IDP_PROVIDERS_LIST);
        } else {
            authActivityUiHelper.openAuthProviderListing();
        }
    }

    /**
     * The forgotPin flag and rId go into the authorize URL, so the same login page serves both
     * sign-in and PIN reset; the redirect URI is passed as a string alongside it.
     */
    private void showIdpCredentials(
            final Activity activity, final IdpConfigItem idpConfigItem,
            final boolean forgotPin, final String rId) {
        LOG.debug("Show IDP credentials UI - forgotPin: {}", forgotPin);
        final String authorizeUrl = idpAuthenticationManager.buildAuthorizeUrl(
                idpConfigItem, forgotPin, rId);
        authActivityUiHelper.openIdpLogin(
                activity, authorizeUrl, String.valueOf(idpConfigItem.getRedirectUri()));
    }

    /**
     * Only prompts for a tag: a bottom-sheet scan notice in snap mode, or the NFC auth screen
     * otherwise.
     */
    private void showIdpNfcUi(final Activity activity) {
        LOG.debug("Do show Idp Nfc UI: {}", activity);
        if (storage.isSnapHomeScreen()) {
            bottomSheetLauncher.notifyNfcScan();
        } else {
            authActivityUiHelper.openNfcAuth();
        }
    }

    /**
     * Skips activities already destroyed or finishing, so a screen can be passed here more than
     * once.
     */
    private void finishActivity(final Activity activity) {
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            activity.finish();
        } else {
            LOG.debug("Either activity is already destroyed or finishing");
        }
    }

    /**
     * Returns null when no config has been loaded or it has no directories, and callers then skip
     * their IDP step.
     */
    private IdpConfigItem getIdpDirectory() {
        final LockdownAuthConfigModel authConfigModel = getAuthConfig();
        if (authConfigModel != null) {
            final DirectoriesItem directoriesItem = authConfigModel.getDirectories();
            if (directoriesItem != null) {
                return directoriesItem.getIdpConfigItem();
            }
        }
        return null;
    }

    /**
     * During forgot-PIN the finish notice is not sent; the activity references are cleared in both
     * cases.
     */
    private void dismissAndReset() {
        if (!isProcessingIdpForgotPin) {
            bottomSheetLauncher.notifyFinish();
        }
        clearPendingState();
    }

    /**
     * A FINISH type closes the given activity, but the method still goes on to start IDP login.
     * NFC is offered only when the IDP options list the string form of AuthType.NFC's value and
     * the reader is both supported and enabled; otherwise the credentials page opens. For example,
     * NFC listed with the reader switched off gives the credentials page. With no IDP config,
     * nothing is shown.
     */
    public void startAuthByType(final Activity activity, final AuthEventType type) {
        ssoConflictManager.handleIdpConflict();
        if (type == AuthEventType.FINISH) {
            finishActivity(activity);
        }

        if (!networkInfo.isNetworkAvailable()) {
            showNoConnection();
        } else {
            final IdpConfigItem idpConfigItem = getIdpDirectory();
            if (idpConfigItem != null) {
                final boolean isNfcEnabled =
                        idpConfigItem.getAuthenticateOptions().contains(
                                String.valueOf(AuthType.NFC.getValue()));
                final boolean nfcFeatureAvailable =
                        nfcReaderManager.isSupported() && nfcReaderManager.isEnabled();

                if (isNfcEnabled) {
                    if (nfcFeatureAvailable) {
                        LOG.debug("Nfc based authentication enabled for ExampleCorp IDP");
                        showIdpNfcUi(activity);
                    } else {
                        LOG.debug("Unable to use NFC, either feature is not supported or off");
                        showIdpCredentials(activity, idpConfigItem, false, "");
                    }
                } else {
                    showIdpCredentials(activity, idpConfigItem, false, "");
                }
            }
        }
    }

    /**
     * Records the shutdown so that the next post-startup can apply the device-restart logout rule.
     */
    @Subscriptions(@Subscription("net.quaritor.mobicontrol.BroadcastReceiver.SHUTDOWN"))
    public void onDeviceShutdown() {
        LOG.debug("Device shutdown event received");
        storage.setDeviceShutdownHappened(true);
        storage.setAllowEmergencyCallsOnly(false);
    }

    /**
     * Runs after agent startup. The shutdown flag is read into a local before it is cleared below,
     * and the delayed block uses that local, so it still sees the value from this boot. The
     * restart-logout checks run only when a user was logged in at startup. The kiosk-auth-gated
     * resets follow in every case.
     */
    @Subscriptions(@Subscription("net.quaritor.mobicontrol.lifecycle.post_startup"))
    public void onPostStartup() {
        final boolean isDeviceShutdownHappened = storage.isDeviceShutdownHappened();
        final boolean isUserLoggedIn = storage.isKioskUserLoggedIn();
        LOG.debug("Handle lifecycle post startup called - isUserLoggedIn: {}"
                        + ", isDeviceShutdownHappened: {}",
                isUserLoggedIn, isDeviceShutdownHappened);

        if (isUserLoggedIn) {
            bottomSheetLauncher.delayAndRunOnMain(500, () -> {
                if (!logoutOnDeviceRestart(isDeviceShutdownHappened)) {
                    logoutOnAgentRestart();
                }
                return Unit.INSTANCE;
            });
        }

        storage.setDeviceShutdownHappened(false);
        storage.setAllowEmergencyCallsOnly(false);

        tryResetDevicePin();
        applyScreenTimeout();
        notifyPasswordPolicy();
    }

    /**
     * Applies only while kiosk auth is on and the unlock option is supported. It marks the
     * lockdown screen locked before processing the unlock options, so they see the locked state.
     */
    @Subscriptions(@Subscription("net.quaritor.mobicontrol.BroadcastReceiver.SCREEN_OFF"))
    public void onScreenOff() {
        LOG.debug("Device screen off called");
        if (storage.isKioskAuthEnabled() && isSessionPinUnlock()) {
            storage.setLockdownScreenUnlocked(false);
            storage.setDeviceScreenLocked(true);
            authActivityUiHelper.processUnlockOptions();
        }
    }

    /**
     * Processes the unlock options on every screen-on, with no kiosk-auth check.
     */
    @Subscriptions(@Subscription("net.quaritor.mobicontrol.BroadcastReceiver.SCREEN_ON"))
    public void onScreenOn() {
        LOG.debug("Device screen on called");
        authActivityUiHelper.processUnlockOptions();
    }

    /**
     * Resets all per-attempt state before anything else, so an abandoned NFC or forgot-PIN attempt
     * cannot block or redirect this one. When a user is already logged in, nothing else happens.
     * Otherwise the device-lock-PIN flag is cleared and the config is reloaded on every call. A
     * null config is only logged.
     */
    public void startLogin(final Activity activity) {
        clearActivityStack();
        pendingNfcTag = "";
        isNfcLoginInProgress = false;
        isProcessingIdpForgotPin = false;
        currentActivityRef = new WeakReference<>(activity);
        final boolean isAuthEnabled = storage.isKioskAuthEnabled();
        LOG.debug("Login called isAuthEnabled: {}", isAuthEnabled);

        if (isAuthEnabled) {
            if (storage.isKioskUserLoggedIn()) {
                LOG.debug("User is already logged in, skip process to login");
            } else {
                currentActivityRef = new WeakReference<>(activity);
                storage.setDeviceLockPinConfigured(false);
                authConfig = authConfigParser.loadConfig(storage.getAuthConfigFileName());
                if (authConfig != null) {
                    startAuthFlow(activity, authConfig.getDirectories());
                } else {
                    LOG.debug("Lockdown auth config model is null");
                }
            }
        }
    }

    /**
     * Picks the route by which ids are set: both client id and tenant id show the directory
     * choice, only the client id starts the IDP route, and only the tenant id starts tenant login.
     * With neither set, nothing happens. For example, client id set and tenant id null takes the
     * IDP route.
     */
    private void startAuthFlow(Activity activity, DirectoriesItem directoryItem) {
        if (directoryItem == null) {
            LOG.debug("No directory configured for lockdown authentication");
        } else {
            IdpConfigItem idpConfigItem = directoryItem.getIdpConfigItem();
            AzureConfigItem azureConfigItem = directoryItem.getAzureConfigItem();
            final boolean areMultipleDirectoriesConfigured =
                    idpConfigItem.getClientId() != null
                            && azureConfigItem.getTenantId() != null;

            if (areMultipleDirectoriesConfigured) {
                LOG.debug("IDP and Azure directories configured for lockdown authentication");
                showDirectoryListing(activity);
            } else if (idpConfigItem.getClientId() != null) {
                LOG.debug("IDP directory configured for lockdown authentication");
                startAuthByType(activity, AuthEventType.IDP_PROVIDERS_LIST);
            } else if (azureConfigItem.getTenantId() != null) {
                LOG.debug("Azure directory configured for lockdown authentication");
                startAzureLogin(activity);
            }
        }
    }

    /**
     * Synchronized on this handler, the same lock startNfcLogin takes. Both flags are cleared even
     * when no user is logged in. Logout processing, the toast and the callback happen only for a
     * logged-in user, and the progress dialog appears only when an activity is given.
     */
    public synchronized void logout(
            final Activity activity, final LockdownReason logoutType, final ActionCallback callback) {
        isNfcLoginInProgress = false;
        isProcessingIdpForgotPin = false;
        final boolean isUserLoggedIn = storage.isKioskUserLoggedIn();
        LOG.debug("Logout called isUserLoggedIn: {}, logoutType: {}", isUserLoggedIn, logoutType);
        if (isUserLoggedIn) {
            if (activity != null) {
                authProgressDialogHelper.showProgressDialog(activity, activity.getString(R.string.logging_out), false);
            }
            postAuthenticationHandler.processLogout(logoutType);
            authProgressDialogHelper.dismissDialog();
            authProgressDialogHelper.showResourceToast(R.string.logging_out_success);

            if (callback != null) {
                callback.onComplete();
            }
        }
    }

    /**
     * Applies the same PIN, screen-timeout and login-state resets, each gated on kiosk auth being
     * enabled.
     */
    @Subscriptions(@Subscription("net.quaritor.mobicontrol.lockdown.KIOSK_MODE_ENABLED"))
    public void onKioskModeEnabled() {
        LOG.debug("Kiosk mode enabled called");
        tryResetDevicePin();
        applyScreenTimeout();
        resetLocalStates();
    }

    /**
     * An empty code ends the attempt without a request. Otherwise progress is shown and the code
     * is exchanged for user details, sending an empty rId during forgot-PIN and the pending tag
     * otherwise. The callback dismisses the progress UI, then routes 200 to handleLoginSuccess and
     * anything else to dismissAndReset. The forgot-PIN flag is cleared only after those calls,
     * because both read it.
     */
    public void submitAuthCode(final String authCode) {
        if (authCode.isEmpty()) {
            LOG.debug("Auth code is empty");
            dismissAndReset();
        } else {
            showAuthenticatingProgress();
            final LockdownAuthConfigModel authConfig2 = getAuthConfig();
            DirectoriesItem directoriesItem = authConfig2 != null
                    ? authConfig2.getDirectories() : null;

            if (directoriesItem != null) {
                final String rId = isProcessingIdpForgotPin ? "" : pendingNfcTag;
                idpAuthenticationManager.getUserDetailsByAuthCode(authCode, rId,
                        directoriesItem.getIdpConfigItem(), lockdownUserDetailsItem -> {
                            if (storage.isSnapHomeScreen()) {
                                bottomSheetLauncher.showBottomSheet(AuthEventType.DISMISS);
                            } else {
                                authProgressDialogHelper.dismissDialog();
                            }

                            LOG.debug("IdpCredentialsLogin isProcessingIdpForgotPin: {},"
                                            + " statusCode: {}, firstName: {}",
                                    isProcessingIdpForgotPin,
                                    lockdownUserDetailsItem.getStatusCode(),
                                    lockdownUserDetailsItem.getFirstName());
                            if (lockdownUserDetailsItem.getStatusCode() == 200) {
                                handleLoginSuccess(lockdownUserDetailsItem);
                            } else {
                                dismissAndReset();
                            }

                            isProcessingIdpForgotPin = false;
                            return Unit.INSTANCE;
                        });
            }
        }
    }

    /**
     * Clears the tag and flag, then loads the config if none is cached. An IDP config is required.
     * For a logged-in user, only the IDP directory type proceeds: the activity is remembered, and
     * the page is built with the logged-in rId so the reply can be matched in handleLoginSuccess.
     * With no user logged in, the page opens with an empty rId and the calling activity is
     * finished.
     */
    public void startForgotPin(final Activity activity) {
        pendingNfcTag = "";
        isProcessingIdpForgotPin = false;
        if (authConfig == null) {
            authConfig = authConfigParser.loadConfig(storage.getAuthConfigFileName());
        }

        final IdpConfigItem idpConfigItem = getIdpDirectory();
        if (idpConfigItem != null) {
            final boolean isUserLoggedIn = storage.isKioskUserLoggedIn();
            LOG.debug("Forgot pin - isUserLoggedIn: {}", isUserLoggedIn);

            if (isUserLoggedIn) {
                final DirectoryType loggedInUserDirectoryType = storage.getDirectoryType();
                LOG.debug("Forgot pin - loggedInUserDirectoryType: {}", loggedInUserDirectoryType);
                if (loggedInUserDirectoryType == DirectoryType.SOTI_IDP) {
                    LOG.debug("Forgot pin - proceed to show IDP credentials UI when user logged in");
                    currentActivityRef = new WeakReference<>(activity);
                    isProcessingIdpForgotPin = true;
                    showIdpCredentials(activity, idpConfigItem, true, storage.getLoggedInUserRId());
                }
            } else {
                LOG.debug("Forgot pin - proceed to show IDP credentials UI when user not logged in");
                isProcessingIdpForgotPin = true;
                showIdpCredentials(activity, idpConfigItem, true, "");
                finishActivity(activity);
            }
        }
    }

    /**
     * Reopens the plain credentials page in the remembered activity; does nothing when that
     * activity is gone or no IDP config is loaded.
     */
    public void retryIdpCredentials() {
        if (currentActivityRef != null) {
            final Activity currentActivity = currentActivityRef.get();
            if (currentActivity != null) {
                final IdpConfigItem idpConfigItem = getIdpDirectory();
                if (idpConfigItem != null) {
                    showIdpCredentials(currentActivity, idpConfigItem, false, "");
                }
            }
        }
    }

    /**
     * Reader callback registered in onAuthenticationTypeSelected. It closes the screen that
     * started the scan, then logs in with the tag, no PIN and no listener.
     */
    @Override
    public void onTagRead(String tag) {
        if (nfcActivityRef != null) {
            final Activity activityRef = nfcActivityRef.get();
            if (activityRef != null) {
                finishActivity(activityRef);
            }
        }
        startNfcLogin(tag, "", null);
    }

    /**
     * Synchronized, and skipped while a user is logged in or another NFC request is pending. The
     * in-progress flag and the tag are set before the request, so a second tap is ignored and the
     * error handlers and retryNfcLogin can still see the tag. The callback dismisses progress,
     * sends an immediate finish notice, handles the result when an IDP config exists, and clears
     * the flag last.
     */
    public synchronized void startNfcLogin(
            final String nfcTag, final String userPin,
            final Function2<? super Boolean, ? super Integer, Unit> nfcLoginListener) {
        if (nfcTag.isEmpty()) {
            LOG.debug("Nfc tag is empty");
            authProgressDialogHelper.showResourceToast(R.string.empty_nfc_tag_scanned);
        } else if (!networkInfo.isNetworkAvailable()) {
            showNoConnection();
        } else {
            final boolean isUserLoggedIn = storage.isKioskUserLoggedIn();
            LOG.debug("isUserLoggedIn: {}, isNfcLoginInProgress: {}", isUserLoggedIn,
                    isNfcLoginInProgress);

            if (isUserLoggedIn || isNfcLoginInProgress) {
                LOG.debug("Skip NFC login process");
            } else {
                isNfcLoginInProgress = true;
                showAuthenticatingProgress();
                pendingNfcTag = nfcTag;
                final LockdownAuthConfigModel authConfig2 = getAuthConfig();
                final DirectoriesItem directoriesItem =
                        authConfig2 != null ? authConfig2.getDirectories() : null;

                if (directoriesItem != null) {
                    idpAuthenticationManager.getUserDetailsByNfcTag(
                            nfcTag, directoriesItem.getIdpConfigItem(), userPin,
                            lockdownNfcValidateResponse -> {
                                if (storage.isSnapHomeScreen()) {
                                    bottomSheetLauncher.showBottomSheet(AuthEventType.DISMISS);
                                } else {
                                    authProgressDialogHelper.dismissDialog();
                                }
                                LOG.debug("lockdownNfcValidateResponse.statusCode: {}",
                                        lockdownNfcValidateResponse.getStatusCode());
                                LOG.debug("lockdownNfcValidateResponse.referenceErrorCode: {}",
                                        lockdownNfcValidateResponse.getErrorBody() != null
                                                ? (Object) lockdownNfcValidateResponse.getErrorBody()
                                                        .getErrorCode() : null);
                                bottomSheetLauncher.notifyFinish(ZERO_DELAY);

                                final IdpConfigItem idpConfigItem = getIdpDirectory();
                                if (idpConfigItem != null) {
                                    handleNfcLoginResult(idpConfigItem, lockdownNfcValidateResponse,
                                            nfcLoginListener);
                                }

                                isNfcLoginInProgress = false;
                                return Unit.INSTANCE;
                            });
                }
            }
        }
    }

    /**
     * Resends the tag kept from the last attempt together with the entered PIN. If the tag has
     * since been cleared, startNfcLogin shows the empty-tag toast instead.
     */
    public void retryNfcLogin(
            final String userPin, final Function2<? super Boolean, ? super Integer, Unit> nfcLoginListener) {
        startNfcLogin(pendingNfcTag, userPin, nfcLoginListener);
    }

    /**
     * On 200, the login is completed only when user details are present and pass the PIN check,
     * and the listener is then called with true. Otherwise the error code comes from the body, or
     * from 0 when there is no body. A null code, or a code neither handler claims, sends the
     * generic failure notice and calls the listener.
     */
    private void handleNfcLoginResult(
            final IdpConfigItem idpConfigItem, final LockdownNfcValidateResponse response,
            final Function2<? super Boolean, ? super Integer, Unit> nfcLoginListener) {
        if (response.getStatusCode() == 200) {
            final ArrayList<UserGroupItem> userGroups = idpConfigItem.getUserGroups();
            final LockdownAuthConfigModel authConfigModel = getAuthConfig();
            final ArrayList<HomeScreenItem> homeScreens =
                    authConfigModel != null ? authConfigModel.getHomeScreens() : null;
            final LockdownUserDetails2 userDetails = response.getUserDetails();

            if (userDetails != null) {
                if (handlePinUnavailableCheck(userDetails, idpConfigItem)) {
                    return;
                }

                final String referenceId = idpConfigItem.getReferenceId();
                completeLogin(userDetails, userGroups, homeScreens,
                        DirectoryType.SOTI_IDP, AuthType.NFC,
                        referenceId != null ? referenceId : "");
            }

            if (nfcLoginListener != null) {
                nfcLoginListener.invoke(true, null);
            }
        } else {
            final ErrorBody errorBody = response.getErrorBody();
            final ErrorCode errorCode =
                    ErrorCode.Companion.fromCode(errorBody != null ? errorBody.getErrorCode() : 0);

            // The || short-circuits, so a code that handleIdpError claims never reaches
            // handleNfcPinError.
            if (errorCode != null && (handleIdpError(idpConfigItem, errorCode)
                    || handleNfcPinError(errorCode, response.getErrorBody(), nfcLoginListener))) {
                // The error was handled by one of the error handlers above.
            } else {
                bottomSheetLauncher.notifyAuthFailed(300);
                if (nfcLoginListener != null) {
                    nfcLoginListener.invoke(true, null);
                }
            }
        }
    }

    /**
     * Returns the cached config with no loading; it is null until startLogin or startForgotPin has
     * run.
     */
    public LockdownAuthConfigModel getAuthConfig() {
        return authConfig;
    }

    /**
     * With FINISH, the given activity is closed and tenant login starts on the remembered
     * activity, after which the references are dropped. With any other type, the references are
     * dropped first and tenant login starts on the given activity.
     */
    public void onAuthFinished(final Activity activity, final AuthEventType type) {
        if (type == AuthEventType.FINISH) {
            finishActivity(activity);
        } else {
            clearPendingState();
        }

        if (type == AuthEventType.FINISH) {
            startAzureLogin(currentActivityRef != null ? currentActivityRef.get() : null);
            clearPendingState();
        } else {
            startAzureLogin(activity);
        }
    }

    /**
     * Closes any progress dialog once the unlock session has finished.
     */
    @Subscriptions(@Subscription("net.quaritor.mobicontrol.action"
            + ".LOCKDOWN_FINISH_UNLOCK_SESSION_ACTION"))
    public void onUnlockSessionFinish() {
        authProgressDialogHelper.dismissDialog();
    }

    /**
     * Credentials open the IDP page and then close the chooser activity. NFC remembers the chooser
     * and starts the reader with this handler as listener, so the tag arrives in onTagRead. Other
     * types are ignored.
     */
    public void onAuthenticationTypeSelected(
            Activity activity, final AuthType authenticationType) {
        LOG.debug("authenticationType: {}", authenticationType);
        if (authenticationType == AuthType.USER_CREDENTIALS) {
            final IdpConfigItem idpConfigItem = getIdpDirectory();
            if (idpConfigItem != null) {
                showIdpCredentials(activity, idpConfigItem, false, "");
                finishActivity(activity);
            }
        } else if (authenticationType == AuthType.NFC) {
            nfcActivityRef = new WeakReference<>(activity);
            nfcReaderManager.startReading(this, activity);
        }
    }

    static private final Logger LOG = LoggerFactory.getLogger(AuthenticationHandler.class);

    // Companion object
    static public final class Companion {
        private Companion() {}
    }
}
