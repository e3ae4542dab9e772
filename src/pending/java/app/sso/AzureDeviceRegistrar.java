/*
 * Registers the device in Azure through an MSAL single-account client and keeps the result as
 * compliance info. handleResult is the interactive path: it schedules the heartbeat, writes the
 * client config for the tenant and creates the client asynchronously. On a background executor it
 * then checks silently for an existing registration, signs out and starts an interactive token
 * request whose callback stores the device, tenant and user ids from the token. isValidRequest is
 * the heartbeat path, which re-checks registration silently and cancels the heartbeat when that
 * fails. An uninstall of the authenticator package clears the stored info.
 */
package app.sso;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.concurrency.BackgroundExecutor;
import app.kickoff.EnrollmentStatus;
import app.messagebus.Message2;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.util.StringUtils;
import app.util2.PackageInspector;
import app.util2.ValueLookup;

import azure.compliance.AzureConditionalAccessManager;
import azure.compliance.ComplianceInfo;

import com.auth0.android.jwt.JWT;
import com.google.inject.Inject;
import com.microsoft.identity.client.AcquireTokenParameters;
import com.microsoft.identity.client.AcquireTokenSilentParameters;
import com.microsoft.identity.client.AuthenticationCallback;
import com.microsoft.identity.client.IAccount;
import com.microsoft.identity.client.IAuthenticationResult;
import com.microsoft.identity.client.IPublicClientApplication;
import com.microsoft.identity.client.ISingleAccountPublicClientApplication;
import com.microsoft.identity.client.PublicClientApplication;
import com.microsoft.identity.client.claims.ClaimsRequest;
import com.microsoft.identity.client.claims.RequestedClaimAdditionalInformation;
import com.microsoft.identity.client.exception.MsalException;
import com.microsoft.identity.client.exception.MsalUiRequiredException;

import compliance.azure.AzureHeartbeatScheduler;

import exceptions.WrappedException;
import exceptions.WrappedInterruptedException;
import exceptions.WrappedTemporaryException;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Arrays;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles SSO registration using public client application.
 *
 */
@Subscriber
public class AzureDeviceRegistrar implements AuthenticationGetHandler {

    /**
     * Checked for installation on each heartbeat, watched for uninstalls and launched by the
     * shared-mode subclass.
     */
    static final String AUTHENTICATOR_PACKAGE = "com.azure.authenticator";

    private static final Logger LOG = LoggerFactory.getLogger(AzureDeviceRegistrar.class);

    /**
     * Requests the .default scope of the Graph API; the token is only read here for its claims.
     */
    private static final String[] SCOPES = {"https://graph.microsoft.com/.default"};
    private static final String OID_CLAIM = "oid";
    private static final String TID_CLAIM = "tid";
    /**
     * Requested as an essential access-token claim by buildClaimsRequest and read back in
     * RegistrationCallback as the Azure device id.
     */
    private static final String DEVICE_ID_CLAIM = "deviceid";

    private static final String CLIENT_INITIALIZED_MESSAGE = "Client application initialized";
    /**
     * A MsalUiRequiredException whose message starts with this code means the device was removed
     * from the tenant, so the saved info is cleared. Any other UI-required error counts as still
     * registered.
     */
    private static final String DEVICE_DELETED_ERROR = "AADSTS700003";
    private static final String CONFIG_SAVE_ERROR_MESSAGE = "Error occurred while saving config settings";
    private static final String THREAD_INTERRUPTED_MESSAGE = "Thread interrupted";

    private final Context context;
    private final AzureConditionalAccessManager tokenStore;
    private final AzureAuthConfigWriter configurationGenerator;
    private final AzureHeartbeatScheduler heartbeatScheduler;
    private final AzureAuthMessenger resultHandler;
    private final AzureSsoRegistrar utilities;
    private final ValueLookup deviceStorageProvider;
    /**
     * Runs the registration check and the interactive flow off the client-creation callback,
     * because registerSilently makes blocking MSAL calls.
     */
    private final Executor executor;
    private final PackageInspector packageInfoRetriever;

    @Inject
    public AzureDeviceRegistrar(Context context,
                                AzureAuthMessenger authenticationResultHandler,
                                AzureConditionalAccessManager authenticationStorage,
                                AzureSsoRegistrar authenticationUtilities,
                                AzureAuthConfigWriter configurationGenerator,
                                final AzureHeartbeatScheduler heartbeatScheduler,
                                ValueLookup deviceStorageProvider,
                                @BackgroundExecutor Executor executor,
                                final PackageInspector packageInfoRetriever) {
        this.context = context;
        this.resultHandler = authenticationResultHandler;
        this.tokenStore = authenticationStorage;
        this.utilities = authenticationUtilities;
        this.configurationGenerator = configurationGenerator;
        this.heartbeatScheduler = heartbeatScheduler;
        this.deviceStorageProvider = deviceStorageProvider;
        this.executor = executor;
        this.packageInfoRetriever = packageInfoRetriever;
    }

    private void clearRegistrationOnError(MsalException e) {
        LOG.error("Failed to update registration status due to {} error, clearing saved info", e.getErrorCode(), e);
        tokenStore.clearComplianceInfo();
    }

    /**
     * Returns true only when a silent check found no usable registration, the one case in which
     * the caller goes on to sign out and prompt. Shared mode, an existing registration, an
     * interruption and any other wrapped error all return false; the first three also post a
     * dialog. For example, a temporary MSAL error leaves unregistered false, so the flow ends with
     * only a log entry.
     */
    private boolean handleExistingRegistration(Activity activity, String tenantId) {
        boolean unregistered = false;
        if (utilities.isSharedDeviceMode()) {
            // Dialogs are posted to the UI thread because this runs on the background executor.
            activity.runOnUiThread(() -> showSharedModeNotSupported(activity));
            return false;
        }

        try {
            unregistered = !registerSilently(tenantId);

            if (!unregistered) {
                LOG.warn("Already registered");
                activity.runOnUiThread(() -> showAlreadySignedIn(activity));
            }

        } catch (WrappedInterruptedException e) {
            LOG.error("InterruptedException was thrown during registration", e);
            activity.runOnUiThread(() -> showNotRegisteredAsSharedDevice(activity));
            // Sets the interrupt flag again, since it was cleared when registerSilently caught the
            // original InterruptedException.
            Thread.currentThread().interrupt();
        } catch (WrappedException e) {
            LOG.error("Unknown AzureAuthenticationException thrown", e);
        }
        return unregistered;
    }

    /**
     * Marks deviceid as essential in the access token, so the returned token carries the device id
     * that RegistrationCallback reads.
     */
    private static ClaimsRequest buildClaimsRequest() {
        ClaimsRequest claimsRequest = new ClaimsRequest();
        RequestedClaimAdditionalInformation claim = new RequestedClaimAdditionalInformation();
        claim.setEssential(true);
        claimsRequest.requestClaimInAccessToken(DEVICE_ID_CLAIM, claim);
        return claimsRequest;
    }

    private void showSharedModeNotSupported(Activity activity) {
        resultHandler.showSharedModeNotSupportedMessage(activity);
    }

    private void showAlreadySignedIn(Activity activity) {
        resultHandler.showAlreadySignedIn(activity);
    }

    private void showNotRegisteredAsSharedDevice(Activity activity) {
        resultHandler.showGenericError(activity);
    }

    private void showSsoNotificationFailed(Activity activity) {
        resultHandler.showGenericError(activity);
    }

    private void clearComplianceInfo(Throwable e) {
        LOG.error("Error thrown, clearing compliance info", e);
        tokenStore.clearComplianceInfo();
        heartbeatScheduler.cancelHeartbeat();
    }

    /**
     * Runs for each package-uninstall broadcast; only the authenticator package is acted on.
     */
    @Subscriptions(@Subscription("Messages.Destinations.BROADCAST_PACKAGE_UNINSTALLED"))
    private void onPackageUninstalled(Message2 message) {
        String packageName = message.getExtraData().getString("package_name");

        if (AUTHENTICATOR_PACKAGE.equals(packageName)) {
            Intent intent = (Intent) message.getExtraData().getObject("broadcast_message");
            // EXTRA_REPLACING is true when the package is being updated rather than removed, so an
            // upgrade keeps the registration. With no stored device id there is nothing to clear.
            if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false) && tokenStore.hasDeviceId()) {
                resultHandler.notifyHeartbeatError();
                tokenStore.clearComplianceInfo();
                heartbeatScheduler.cancelHeartbeat();
            }
        }
    }

    /**
     * Runs on the background executor. Signing out first drops any cached account so the
     * interactive request starts fresh. A failed sign-out is only logged, because there may be no
     * signed-in account.
     */
    private void signOutAndAcquireToken(Activity activity, ISingleAccountPublicClientApplication application, String tenantId) {
        if (!handleExistingRegistration(activity, tenantId)) {
            return;
        }

        try {
            application.signOut();
        } catch (MsalException e) {
            LOG.warn("Could not sign-out. Might not have been signed in", e);
        } catch (InterruptedException e) {
            LOG.error("InterruptedException was thrown during registration", e);
            activity.runOnUiThread(() -> showSsoNotificationFailed(activity));
            Thread.currentThread().interrupt();
            return;
        }

        // Opens MSAL's interactive sign-in from the activity; InteractiveRegistrationCallback
        // stores the ids and then shows the outcome.
        application.acquireToken(
                new AcquireTokenParameters.Builder()
                        .startAuthorizationFromActivity(activity)
                        .withClaims(buildClaimsRequest())
                        .withScopes(Arrays.asList(SCOPES))
                        .withCallback(new InteractiveRegistrationCallback(activity))
                        .build()
        );
    }

    /**
     * Silent check used by both paths. Returns true when a token was obtained and its ids stored,
     * and also when MSAL asks for interaction for any reason other than the deleted-device code.
     * Returns false when there is no current account, or after clearing info for a deleted device
     * or a permanent error. Other MSAL errors are rethrown as WrappedTemporaryException, and
     * interruption as WrappedInterruptedException.
     */
    private boolean registerSilently(String tenantId) throws WrappedException {
        try {
            // A config write failure is only logged here, so the client is then built from
            // whatever config file already exists.
            configurationGenerator.writeAlternateConfig(tenantId);
        } catch (InterruptedIOException e) {
            LOG.warn(THREAD_INTERRUPTED_MESSAGE, e);
            Thread.currentThread().interrupt();
        } catch (JSONException | IOException e) {
            LOG.error(CONFIG_SAVE_ERROR_MESSAGE, e);
        }
        try {
            ISingleAccountPublicClientApplication clientApplication = PublicClientApplication.createSingleAccountPublicClientApplication(context,
                    configurationGenerator.getConfigFile());

            // No current account also covers shared device mode; in that case the stored
            // compliance info is cleared.
            IAccount currentAccount = clientApplication.getCurrentAccount().getCurrentAccount();
            if (currentAccount == null) {
                LOG.info("No current account found, or is in shared device mode");
                tokenStore.clearComplianceInfo();
                return false;
            }

            IAuthenticationResult result = clientApplication.acquireTokenSilent(
                    new AcquireTokenSilentParameters.Builder()
                            .fromAuthority(currentAccount.getAuthority())
                            .withClaims(buildClaimsRequest())
                            .withScopes(Arrays.asList(SCOPES))
                            .forAccount(currentAccount)
                            .build()
            );
            // Reuses the non-interactive callback to decode the token and store the ids, which
            // logs the registration as "silently".
            new RegistrationCallback().onSuccess(result);
            return true;

        } catch (MsalUiRequiredException e) {
            LOG.error("Cannot update registration status silently due to {} error", e.getErrorCode(), e);

            String message = e.getMessage();
            if (StringUtils.isNullOrEmpty(message) || !message.startsWith(DEVICE_DELETED_ERROR)) {
                return true;
            }
            LOG.warn("Device was deleted from Azure portal", e);
            clearRegistrationOnError(e);
        } catch (MsalException e) {
            // These four error codes are treated as permanent and clear the saved info. Any other
            // code is thrown as temporary and keeps the saved info.
            if ("multiple_matching_tokens_detected".equals(e.getErrorCode()) ||
                    "unsupported_encoding".equals(e.getErrorCode()) ||
                    "no_such_algorithm".equals(e.getErrorCode()) ||
                    "user_mismatch".equals(e.getErrorCode())) {

                LOG.error("Could not authenticate due to permanent issue, error code: {}", e.getErrorCode(), e);

                clearRegistrationOnError(e);
            } else {
                LOG.warn("Could not authenticate due to temporary issue, error code: {}", e.getErrorCode(), e);
                throw new WrappedTemporaryException(e);
            }
        } catch (InterruptedException e) {
            LOG.error("Thread interrupted", e);
            throw new WrappedInterruptedException(e);
        }
        return false;
    }

    /**
     * Interactive entry point, which stops at once unless registerIfReady allows it. The heartbeat
     * is scheduled before registration is tried and is cancelled again by the error and cancel
     * callbacks.
     */
    @Override
    public void handleResult(Activity activity, String tenantId) {
        if (!utilities.registerIfReady(activity)) {
            return;
        }

        heartbeatScheduler.scheduleHeartbeat();
        try {
            // Unlike in registerSilently, a failed config write here aborts with the generic error
            // dialog, because the client is built from this config.
            configurationGenerator.writeAlternateConfig(tenantId);
        } catch (InterruptedIOException e) {
            LOG.warn(THREAD_INTERRUPTED_MESSAGE, e);
            Thread.currentThread().interrupt();
            resultHandler.showGenericError(activity);
            return;
        } catch (JSONException | IOException e) {
            LOG.error(CONFIG_SAVE_ERROR_MESSAGE, e);
            resultHandler.showGenericError(activity);
            return;
        }

        // Client creation is asynchronous. onCreated moves the work to the executor; onError
        // clears the info, cancels the heartbeat and shows the generic error.
        PublicClientApplication.createSingleAccountPublicClientApplication(
                context,
                configurationGenerator.getConfigFile(),
                new IPublicClientApplication.ISingleAccountApplicationCreatedListener() {

                    private void continueWith(final Activity activity1,
                                              final ISingleAccountPublicClientApplication application,
                                              final String tenantId) {
                        signOutAndAcquireToken(activity1, application, tenantId);
                    }

                    @Override
                    public void onCreated(final ISingleAccountPublicClientApplication application) {
                        LOG.debug(CLIENT_INITIALIZED_MESSAGE);
                        executor.execute(() -> continueWith(activity, application, tenantId));
                    }

                    @Override
                    public void onError(MsalException exception) {
                        clearComplianceInfo(exception);
                        resultHandler.showGenericError(activity);
                    }
                }
        );
    }

    /**
     * Heartbeat check. When the device is enrolled, supported and has the authenticator installed,
     * a silent registration decides the result, and a failure notifies and cancels the heartbeat.
     * Otherwise the info is cleared, the heartbeat cancelled and false returned, with a
     * notification only when the device is enrolled. A WrappedTemporaryException from
     * registerSilently propagates and leaves the heartbeat scheduled.
     */
    @Override
    public boolean isValidRequest(String tenantId) throws WrappedException {
        LOG.error("Begin heartbeat");
        boolean isEnrolled = EnrollmentStatus.isEnrolled(deviceStorageProvider);
        boolean isConfigBad = utilities.isUnsupportedDevice() || !packageInfoRetriever.isInstalled(AUTHENTICATOR_PACKAGE);

        // An enrolled device with a bad setup gets the notification here and then also falls into
        // the else branch below.
        if (isEnrolled && isConfigBad) {
            resultHandler.notifyHeartbeatError();
        }

        if (!isConfigBad && isEnrolled) {
            boolean successfulHeartbeat = registerSilently(tenantId);
            if (!successfulHeartbeat) {
                resultHandler.notifyHeartbeatError();
                heartbeatScheduler.cancelHeartbeat();
            }
            return successfulHeartbeat;
        } else {
            LOG.warn("Incompatible device");
            tokenStore.clearComplianceInfo();
            heartbeatScheduler.cancelHeartbeat();
            return false;
        }
    }

    /**
     * Base callback for the silent path: it stores the token's ids on success and otherwise only
     * clears the info, logs or cancels the heartbeat, with no UI.
     */
    private class RegistrationCallback implements AuthenticationCallback {

        boolean isInteractive() {
            return false;
        }

        @Override
        public void onSuccess(IAuthenticationResult authenticationResult) {
            LOG.debug("Device successfully registered");
            // Claims are read from the access token as returned: oid gives the user id, tid the
            // tenant id and deviceid the device id.
            JWT readToken = new JWT(authenticationResult.getAccessToken());
            String userId = readToken.getClaim(OID_CLAIM).asString();
            String tenantId = readToken.getClaim(TID_CLAIM).asString();
            String deviceId = readToken.getClaim(DEVICE_ID_CLAIM).asString();

            LOG.info("Retrieved Azure registration {}; Device ID: {}; User ID: {}; Tenant ID: {}", isInteractive() ? "interactively" : "silently", deviceId, userId, tenantId);

            // The constructor takes device id, tenant id, then user id.
            ComplianceInfo complianceInfo = new ComplianceInfo(deviceId, tenantId, userId);
            tokenStore.setComplianceInfo(complianceInfo);
        }

        @Override
        public void onError(MsalException exception) {
            // Clears the stored info and cancels the heartbeat.
            clearComplianceInfo(exception);
        }

        @Override
        public void onCancel() {
            LOG.debug("User cancelled device registration.");
            heartbeatScheduler.cancelHeartbeat();
        }
    }

    /**
     * Adds the user-facing outcome to the interactive request, each after the base behaviour:
     * completeSuccessfulRegistration on success, or the generic error dialog on error or cancel.
     */
    private class InteractiveRegistrationCallback extends RegistrationCallback {

        private final Activity activity;

        public InteractiveRegistrationCallback(Activity activity) {
            this.activity = activity;
        }

        @Override
        boolean isInteractive() {
            return true;
        }

        @Override
        public void onSuccess(IAuthenticationResult authenticationResult) {
            super.onSuccess(authenticationResult);
            resultHandler.completeSuccessfulRegistration(activity);
        }

        @Override
        public void onError(MsalException exception) {
            super.onError(exception);
            resultHandler.showGenericError(activity);
        }

        @Override
        public void onCancel() {
            super.onCancel();
            resultHandler.showGenericError(activity);
        }
    }

}
