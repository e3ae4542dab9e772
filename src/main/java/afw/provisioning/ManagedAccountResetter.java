/*
 * Drives a reset of the Managed Google Play account in two phases. resetAccount records the token
 * URL and account type, downloads and stores a fresh token, and schedules reset work. clearState
 * later cancels pending work, suspends account restrictions and registers this object as callback
 * on the Managed Google Play AccountListener. The creation result then comes back through
 * onAccountAdded or onAccountError. Both forward it to the injected callback and then resume
 * restrictions, so the suspension begun in clearState ends once a result arrives.
 */
package afw.provisioning;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.accounts.AndroidWorkAccountType;
import app.accounts.ConnectionSettings;
import account.AccountRestrictionController;
import app.velvarix.VelvaRixScheduler;
import app.velvarix.VelvaRixTokenStorage;
import app.messagebus.Message2;
import app.messagebus.MessageBus;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class ManagedAccountResetter implements AccountCallback, ResetEnterpriseAccountService {
    private static final Logger LOG = LoggerFactory.getLogger(ManagedAccountResetter.class);

    private final MessageBus messageBus;
    private final ConnectionSettings connectionSettings;
    private final AccountRestrictionController afwModifyAccountsManager;
    private final NetworkFilterManager tokenDownloader;
    private final VelvaRixTokenStorage tokenStorage;
    private final AccountProviderSelector androidAfwAccountManagerProvider;
    private final AccountCallback onErrorHandler;
    private final VelvaRixScheduler workerScheduler;

    @Inject
    public ManagedAccountResetter(final ConnectionSettings connectionSettings, final AccountRestrictionController afwModifyAccountsManager,
                                  final AccountProviderSelector androidAfwAccountManagerProvider, final AccountCallback onErrorHandlerCallback,
                                  final VelvaRixScheduler velvaRixAccountWorkerScheduler, final NetworkFilterManager tokenDownloader,
                                  final VelvaRixTokenStorage tokenStorage,
                                  final MessageBus messageBus) {
        this.connectionSettings = connectionSettings;
        this.afwModifyAccountsManager = afwModifyAccountsManager;
        this.androidAfwAccountManagerProvider = androidAfwAccountManagerProvider;
        this.onErrorHandler = onErrorHandlerCallback;
        this.workerScheduler = velvaRixAccountWorkerScheduler;
        this.tokenDownloader = tokenDownloader;
        this.tokenStorage = tokenStorage;
        this.messageBus = messageBus;
    }

    /**
     * Returns false after logging any exception from the download, the storage or the message bus.
     * The device-info message is sent only after the token has been stored.
     */
    private boolean fetchAndStoreToken() {
        try {
            final String token = tokenDownloader.downloadToken();
            tokenStorage.storeToken(token);
            messageBus.sendMessage(Message2.forDestination("net.quaritor.mobicontrol.SEND_DEVICE_INFO"));
            return true;
        } catch (Exception e) {
            LOG.error("Unable to download Managed Google Play Account Token", e);
        }
        return false;
    }

    /**
     * Restrictions resume only after the forwarded callback returns. If that callback throws, they
     * stay suspended.
     */
    private void runAndRefresh(final Function0<Unit> action) {
        action.invoke();
        afwModifyAccountsManager.resumeRestrictions();
    }

    private boolean isNotGoogleManaged(final AndroidWorkAccountType accountType) {
        return !accountType.isGoogleManagedAccount();
    }

    @Override
    public boolean resetAccount(final String tokenFetchUrl, final AndroidWorkAccountType accountType) {
        if (isNotGoogleManaged(accountType)) {
            saveToken(tokenFetchUrl);
            if (fetchAndStoreToken()) {
                LOG.debug("Proceeding to schedule new Managed Google Play account reset request.");
                // Pending account work is cancelled before the reset flag is set and the new reset
                // is scheduled with the same URL.
                workerScheduler.cancelAccountWork();
                // RequestAccountCreationScript checks this flag with isResetInProgress, calls
                // clearState and then clears it with clearResetInProgress.
                tokenStorage.markResetInProgress();
                workerScheduler.scheduleAccountReset(tokenFetchUrl);
                return true;
            } else {
                LOG.error("Unable to retrieve Managed Google Play account token. Skipping account reset schedule.");
            }

        } else {
            LOG.error("Unable to schedule Managed Google Play account reset. Unsupported account type");
        }
        return false;
    }

    @Override
    public void onAccountAdded(final NetworkInfo2 account, final String deviceHint) {
        LOG.debug("Received onSuccess: {}", account.getName());
        runAndRefresh(() -> {
            onErrorHandler.onAccountAdded(account, deviceHint);
            return Unit.INSTANCE;
        });
    }

    @Override
    public void onAccountError(final String name) {
        LOG.error("Received onError: {}", name);
        runAndRefresh(() -> {
            onErrorHandler.onAccountError(name);
            return Unit.INSTANCE;
        });
    }

    @Override
    public void clearState() {
        LOG.debug("Proceeding with Managed Google Play account reset.");
        // When the listener is VelvaRixAccountController, setCallback resets its state to UNKNOWN
        // and starts creation. That is why restrictions are suspended first.
        workerScheduler.cancelAccountWork();
        afwModifyAccountsManager.suspendRestrictions();
        androidAfwAccountManagerProvider.create(AndroidWorkAccountType.MANAGED_GOOGLE_PLAY_ACCOUNT).setCallback(this);
    }

    /**
     * Stores the fetch URL, not a token, and fixes the account type to Managed Google Play.
     * fetchAndStoreToken stores the token itself.
     */
    private void saveToken(final String tokenFetchUrl) {
        connectionSettings.setAccountRequestTokenUrl(tokenFetchUrl);
        connectionSettings.setAccountType(AndroidWorkAccountType.MANAGED_GOOGLE_PLAY_ACCOUNT);
    }
}
