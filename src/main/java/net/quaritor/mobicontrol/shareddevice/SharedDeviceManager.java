package net.quaritor.mobicontrol.shareddevice;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.TimeUnit;

import net.quaritor.mobicontrol.admin.DevicePolicyManagerHandler;
import net.quaritor.mobicontrol.auth.SharedDevicePasswordPolicyStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.accounts.ConnectionSettings;
import app.agent2.PhoneIdentifiers;
import app.zenvovo.UserDataModel;
import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import comm.messages.NotifyType;
import strings.StringKey;
import app.version.SyveTroAppInfo;

/**
 * Keeps the shared device login state and exposes the shared device settings
 * and policies used by the login flow.
 */
@Subscriber
public class SharedDeviceManager {
    private final MessageBus messageBus;
    private final SharedDeviceSettings sharedDeviceStorage;
    private final PhoneIdentifiers deviceIdProvider;
    private final SharedDevicePasswordPolicyStorage passwordPolicyStorage;
    private final ConnectionSettings deviceInfo;
    private final DevicePolicyManagerHandler devicePolicyManager;
    /**
     * Set when a configuration write moves away from the logged-in state. It is cleared one minute
     * later or on the next login.
     */
    private volatile boolean logoutInProgress;
    // The most recently started clearing thread. Only this thread may clear the flag.
    private volatile Thread clearingThread;
    // 1 = logged in, 2 = login failed, 3 = logged out
    private int loginState;

    @Inject
    SharedDeviceManager(SharedDeviceSettings sharedDeviceStorage, SharedDevicePasswordPolicyStorage passwordPolicyStorage,
                        ConnectionSettings deviceInfo, DevicePolicyManagerHandler devicePolicyManager, PhoneIdentifiers deviceIdProvider,  MessageBus messageBus) {
        this.sharedDeviceStorage = sharedDeviceStorage;
        this.passwordPolicyStorage = passwordPolicyStorage;
        this.deviceInfo = deviceInfo;
        this.devicePolicyManager = devicePolicyManager;
        this.deviceIdProvider = deviceIdProvider;
        this.messageBus = messageBus;
    }

    /**
     * Builds the {@code DeviceID/<id>/SecurityToken/<token>} path segment.
     */
    private StringBuilder buildSecurityTokenPath() {
        String deviceId = deviceIdProvider.getDeviceId();
        String securityToken = sharedDeviceStorage.getSecurityToken().or("");
        return new StringBuilder()
                .append("DeviceID/")
                .append(deviceId)
                .append("/SecurityToken/")
                .append(securityToken);
    }

    public void markLoginFailed() {
        loginState = 2;
        // Field and storage are set together. A later configuration write that reads the same
        // value sees no change and posts nothing.
        setStoredState(loginState);
    }

    public void markLoggedOut() {
        loginState = 3;
        setStoredState(loginState);
    }

    public void saveLogoutInfo(UserDataModel userDetails) {
        sharedDeviceStorage.setUserAccount(userDetails);
    }


    public void setStoredState(int state) {
        sharedDeviceStorage.setUserLoggedIn(state);
    }

    public boolean isStateSupported(int state) {
        return false;
    }


    public void clearSession() {
        sharedDeviceStorage.removeUser();
    }


    /**
     * Reacts to configuration writes by inspecting LDAP errors and dispatching login/logout status updates to other components via the message bus.
     */
    @Subscriptions(@Subscription(SharedDeviceConstants.MessageNames.CONFIGURATION_WRITTEN))
    public void handleConfigurationWritten() {
        // A stored LDAP error ends the check early and leaves loginState as it was.
        if (!sharedDeviceStorage.getError().isEmpty()) {
            LOGGER.debug("Error occurred on ldap server {}",sharedDeviceStorage.getError());
            messageBus.send(SharedDeviceConstants.MessageNames.LDAP_ERROR);
            return;
        }

        int previousState = loginState;
        // This local shadows the field. The field is updated only when the stored state differs,
        // so repeated writes post at most one LOGIN_STATUS_CHANGED per change.
        int loginState = fetchState();
        if(loginState != previousState) {
            this.loginState = loginState;
            String state;
            if(loginState == 1) {
                logoutInProgress = false;
                state = SharedDeviceConstants.LoginState.LOGGED_IN;
            } else {
                state = loginState == 2 ? SharedDeviceConstants.LoginState.LOGIN_FAILED
                        : SharedDeviceConstants.LoginState.LOGGED_OUT;
                logoutInProgress = true;
                // Each transition away from logged-in starts its own thread, which holds the flag
                // for one minute.
                Thread clearer = new Thread(this::clearPendingFlagAfterDelay);
                clearingThread = clearer;
                clearer.start();
            }

            messageBus.post(Message2.create(SharedDeviceConstants.MessageNames.LOGIN_STATUS_CHANGED, state));
        }
    }

    public boolean isLoginFailed(){
        return  loginState == 2;
    }



    public boolean isLogoutInProgress() {
        return logoutInProgress;
    }

    /**
     * Waits for one minute and then clears the {@code logoutInProgress} flag.
     */
    private void clearPendingFlagAfterDelay() {
        try {
            Thread.sleep(TimeUnit.MINUTES.toMillis(1));
        } catch (InterruptedException e) {
            LOGGER.debug("Interrupted", e);
            // Restores the interrupt status that the catch swallowed.
            Thread.currentThread().interrupt();
        }
        // The flag is cleared even when the sleep was interrupted early, unless a later transition
        // started another clearing thread.
        if (clearingThread == Thread.currentThread()) {
            logoutInProgress = false;
        }
    }

    public void wipeSession() {
        sharedDeviceStorage.clearUser();
    }

    public int getStoredState() {
        return sharedDeviceStorage.getSsoAuthAppType();
    }


    /**
     * Fetches stored user info.
     *
     * @return userDetails
     */
    public UserDataModel getUserInfo() {
        return sharedDeviceStorage.getUserAccount();
    }

    /**
     * Gets the role type of the user.
     *
     * @return the role type.
     */

    public NotifyType getRoleType() {
        return NotifyType.SHARED_USER;
    }


    /**
     * Retrieves the URL of the source to be interacted with.
     * This method fetches the Single Sign-On (SSO) URL from the shared device storage.
     *
     * @return The source URL.
     */
    public Optional<String> getSourceUrl() {
        return sharedDeviceStorage.getSingleSignOnUrl();
    }

    /**
     * Return the appropriate title resource identifier based on login state.
     */
    public StringKey getTitleResId(){
        // Only state 1 yields the logout title. States 0, 2 and 3 all show the login title.
        if(isLoggedInAsSharedUser()){
            return StringKey.SHAREDDEVICE_LOGOUT_TITLE;
        }else{
            return StringKey.SHAREDDEVICE_LOGIN_TITLE;
        }
    }
    /**
     * Builds the login page URL with the device ID and security token appended to its path.
     *
     * @return login page url
     */
    public Optional<String> getLoginPageUrl() {
        Optional<String> pinPageUrl = sharedDeviceStorage.getUrl();
        if (!pinPageUrl.isPresent()) {
            return pinPageUrl;
        }

        try {
            URI original = new URI(pinPageUrl.get());
            String path = original.getPath();

            StringBuilder securityTokenSegment = buildSecurityTokenPath();
            StringBuilder newPathBuilder = securityTokenSegment;

            if (path != null) {
                newPathBuilder = new StringBuilder(path);
                if (!path.endsWith("/")) {
                    newPathBuilder.append('/');
                }
                newPathBuilder.append(securityTokenSegment);
            }

            // This URI constructor percent-encodes characters that are illegal in a path, such as
            // spaces in the device ID.
            URI updated = new URI(
                    original.getScheme(),
                    original.getAuthority(),
                    newPathBuilder.toString(),
                    original.getQuery(),
                    original.getFragment());

            return Optional.of(updated.toString());
        } catch (URISyntaxException e) {
            LOGGER.error("Could not parse URI from server for login page!", e);
        }

        // Reached only on a parse failure. Callers then get absent, just as for a missing stored
        // URL.
        return Optional.absent();
    }


    protected int fetchState() {
        return sharedDeviceStorage.getUserLoggedIn();
    }


    public boolean isManagedLogoutSupported() {
        return false;
    }

    /**
     * Restores the login state from storage.
     */
    @Subscriptions(@Subscription("net.quaritor.mobicontrol.lifecycle.startup"))
    public void restoreState() {
        // Until this runs, loginState is 0, which none of the logged-in, failed or logged-out
        // checks match.
        loginState =  fetchState();
    }

    public boolean isDeviceLocked() {
        return false;
    }


    public boolean isLocalLoginRequired() {
        // Azure users never need a local login, whatever the storage says.
        return  sharedDeviceStorage.isReadyForLogin() && !isAzureUser();
    }


    public boolean isDedicatedDevice() {
        // The "\\." pattern splits the serial on literal dots.
        return SyveTroAppInfo.parse(deviceInfo.getDeviceVersion(), "\\.").isAtLeast(SyveTroAppInfo.of(SERIAL_START_INDEX, SERIAL_LENGTH))
                && !devicePolicyManager.isOrganizationOwnedDeviceWithManagedProfile();
    }


    /**
     * Backed by the multi-user flag in storage.
     */
    public boolean isNativeUser() {
        return sharedDeviceStorage.isMultiUser();
    }


    public boolean isPasswordPolicyEnabled() {
        return passwordPolicyStorage.getSharedDevicePasswordPolicyEnabled();
    }


    public boolean isAzureUser() {
        // Backed by the single-user flag in storage.
        return sharedDeviceStorage.isSingleUser();
    }

    public boolean isLoggedInAsSharedUser() {
        return  loginState == 1;
    }

    public boolean isLoggedOut() {
        return loginState == 3;
    }

    private static final int SERIAL_START_INDEX = 14;
    private static final int SERIAL_LENGTH = 4;

    private static final Logger LOGGER = LoggerFactory.getLogger(SharedDeviceManager.class);
}
