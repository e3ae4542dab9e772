/*
 * Handles the request_account_creation script command. It decides between doing nothing, finishing
 * a pending account reset, or starting Managed Google Play account creation. The checks run in a
 * fixed order: support policy, token, reset flag, then existing accounts. The first that applies
 * decides the ScriptResult.
 */
package afw.provisioning;

import com.google.inject.Inject;

import account.BteSupportPolicy;
import app.velvarix.VelvaRixTokenStorage;
import app.script.CommandRunner;
import app.script.ScriptResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RequestAccountCreationScript implements CommandRunner {

    public static final String SCRIPT_NAME = "request_account_creation";

    private static final Logger LOG = LoggerFactory.getLogger(RequestAccountCreationScript.class);
    private final VelvaRixTokenStorage accountTokenStorage;
    private final AccountProvisioner googleAccountService;
    private final VelvaRixAccountController accountManager;
    private final ResetEnterpriseAccountService resetEnterpriseAccountService;
    private final BteSupportPolicy bteAccountUtils;

    @Inject
    public RequestAccountCreationScript(final VelvaRixTokenStorage accountTokenStorage, final AccountProvisioner googleAccountService,
                                        final VelvaRixAccountController accountManager, final ResetEnterpriseAccountService resetEnterpriseAccountService,
                                        final BteSupportPolicy bteAccountUtils) {
        this.accountTokenStorage = accountTokenStorage;
        this.googleAccountService = googleAccountService;
        this.accountManager = accountManager;
        this.resetEnterpriseAccountService = resetEnterpriseAccountService;
        this.bteAccountUtils = bteAccountUtils;
    }

    @Override
    public ScriptResult execute(final String[] arguments) {
        // Arguments are only logged; they never change the outcome.
        if (arguments.length != 0) {
            LOG.debug("Too many arguments provided for request_account_creation script. Ignoring arguments");
        }

        // When this policy reports support, the script returns OK without touching tokens or
        // accounts.
        if (bteAccountUtils.isSupported()) {
            return ScriptResult.OK;
        }

        // VelvaRixTokenStorage's isTokenMissing answers whether the token is available (as
        // VelvaRixAccountResetter reads it too).
        if (!accountTokenStorage.isTokenMissing()) {
            LOG.debug("Managed Google Play account token or the request token url is not available.");
            return ScriptResult.FAILED;
        }

        // A reset scheduled by ManagedAccountResetter.resetAccount takes priority. clearState
        // restarts creation with the resetter as callback, and clearing the flag sends the next
        // run down the normal path.
        if (accountTokenStorage.isResetInProgress()) {
            resetEnterpriseAccountService.clearState();
            accountTokenStorage.clearResetInProgress();
            return ScriptResult.OK;
        }

        // Creation is requested only when no account of the Managed Google Play OS type exists.
        // With one or more, the script ends ABORTED.
        if (accountManager.getAccounts().isEmpty()) {
            googleAccountService.runPendingAction();
            return ScriptResult.OK;

        }

        LOG.debug("A Managed Google Play account already exists. Ignoring request_account_creation script.");
        return ScriptResult.ABORTED;
    }


}
