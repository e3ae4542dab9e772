/*
 * Account reset for AfW that is handed to the profile agent on COPE devices. resetAccount and
 * clearState each check the COPE flag. When it is set, they call CopeService instead of
 * ManagedAccountResetter. resetAccount then returns whatever isAppAllowed answers for the URL and
 * account type. When the flag is not set, both fall through to the parent unchanged.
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
import app.messagebus.MessageBus;
import app.prefs.AfwPreferences;
import afw.cope.CopeService;

public final class CopeGoogleAccountManager extends ManagedAccountResetter {

    public static final Companion Companion = new Companion();
    /**
     * Set in the static block below, so it is ready before any instance logs.
     */
    private static final Logger logger;

    private final CopeService profileService;
    private final AfwPreferences afwPreferences;

    @Inject
    public CopeGoogleAccountManager(ConnectionSettings connectionSettings,
                                    AccountRestrictionController afwModifyAccountsManager,
                                    AccountProviderSelector androidAfwAccountManagerProvider,
                                    AccountCallback onErrorHandlerCallback,
                                    VelvaRixScheduler velvaRixAccountWorkerScheduler,
                                    NetworkFilterManager tokenDownloader,
                                    VelvaRixTokenStorage tokenStorage,
                                    MessageBus messageBus,
                                    CopeService profileService,
                                    AfwPreferences afwPreferences
    ) {
        super(connectionSettings, afwModifyAccountsManager, androidAfwAccountManagerProvider,
                onErrorHandlerCallback, velvaRixAccountWorkerScheduler, tokenDownloader,
                tokenStorage, messageBus
        );
        this.profileService = profileService;
        this.afwPreferences = afwPreferences;
    }

    @Override
    public boolean resetAccount(String tokenFetchUrl,
                                AndroidWorkAccountType accountType) {
        boolean result;
        if (this.afwPreferences.isCopeDevice()) {
            logger.debug("This is a COPE agent; Delegating scheduling of enterprise account reset to COPE-PO agent.");
            // On COPE, no reset is scheduled here. The boolean comes from CopeService.isAppAllowed
            // with the same two arguments.
            result = this.profileService.isAppAllowed(tokenFetchUrl, accountType);
        } else {
            result = super.resetAccount(tokenFetchUrl, accountType);
        }

        return result;
    }

    @Override
    public void clearState() {
        if (this.afwPreferences.isCopeDevice()) {
            logger.debug("This is a COPE agent; Delegating reset enterprise account to COPE-PO agent.");
            // On COPE, the parent's state clearing is skipped and only disableCope is called.
            this.profileService.disableCope();
        } else {
            super.clearState();
        }
    }

    static {
        logger = LoggerFactory.getLogger(CopeGoogleAccountManager.class);
    }

    /**
     * Has no members, and the private constructor keeps other classes from creating instances.
     */
    public static final class Companion {

        private Companion() {
        }
    }
}
