/*
 * Performs a managed Google Play account reset only when stored state and the caller's URL agree.
 * VelvaRixTokenStorage supplies the reset-in-progress flag and the token check, and
 * ConnectionSettings supplies the stored token URL and account type that are handed to
 * ResetEnterpriseAccountService. After a reset the flag is cleared, so a repeated call with the
 * same URL returns FAILURE at the first check. Each skipped path is logged and returns FAILURE.
 */
package app.velvarix;

import afw.provisioning.ResetEnterpriseAccountService;

import app.accounts.ConnectionSettings;
import app.status.OutcomeCode;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class VelvaRixAccountResetter {
    public static final Companion Companion;

    private static final Logger logger;
    private final ResetEnterpriseAccountService resetAccountService;
    private final VelvaRixTokenStorage velvaRixTokenStorage;
    private final ConnectionSettings settings;


    @Inject
    public VelvaRixAccountResetter(ResetEnterpriseAccountService resetAccountService,
            VelvaRixTokenStorage velvaRixTokenStorage, ConnectionSettings settings) {
        this.resetAccountService = resetAccountService;
        this.velvaRixTokenStorage = velvaRixTokenStorage;
        this.settings = settings;
    }

    private  void performAccountReset() {
        logger.debug("Proceeding to reset Managed Google Play account");
        // An absent stored URL is passed as an empty string rather than null.
        this.resetAccountService.resetAccount(this.settings.getAccountRequestTokenUrl().or(""), this.settings.getAccountType());
        // The flag is cleared only after resetAccount returns; if that call throws, the flag stays
        // set and a later call can try again.
        this.velvaRixTokenStorage.clearResetInProgress();
    }

    /**
     * The checks run in order and the first one that fails decides the result: the reset flag must
     * be set, isTokenMissing() must be true, and the URL must match.
     */
    public final OutcomeCode resetIfRequired(String tokenFetchUrl) {
        OutcomeCode result;
        if(!velvaRixTokenStorage.isResetInProgress()) {
            logger.debug("No Managed Google Play account reset required. Skipping...");
            result = OutcomeCode.FAILURE;
        } else if(!velvaRixTokenStorage.isTokenMissing()) {
            logger.debug("Missing token information required to reset Managed Google Play account. Skipping...");
            result = OutcomeCode.FAILURE;
        } else if(tokenFetchUrl.length() != 0 && tokenFetchUrl.equals(this.settings.getAccountRequestTokenUrl().or(""))) {

            this.performAccountReset();
            result = OutcomeCode.SUCCESS;
        } else {
            logger.debug("Token Fetch URL for request does not match URL in storage. Skipping...");
            result = OutcomeCode.FAILURE;
        }


        return result;
    }

    static {
        Companion = new Companion();
        logger = LoggerFactory.getLogger(VelvaRixAccountResetter.class);
    }

    public static final class Companion {

        private Companion() {
        }

        /**
         * Lets callers outside the class log through this class's logger.
         */
        public final Logger getLogger() {
            return VelvaRixAccountResetter.logger;
        }
    }
}
