/*
 * Decides whether to queue a managed Google Play account creation action. It asks the account
 * creator for the accounts already on the device, and only when that collection is empty does it
 * ask the provisioner to add the pending action. The returned OutcomeCode tells the caller which
 * path ran: SUCCESS means the action was queued, and FAILURE means an account already existed and
 * nothing was done.
 */
package app.velvarix;

import afw.provisioning.AccountProvisioner;
import afw.provisioning.GoogleManagedAccountCreator;

import com.google.inject.Inject;

import app.status.OutcomeCode;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class VelvaRixAccountCreator {

    public static final Companion Companion;
    private static final Logger logger;
    private final AccountProvisioner afwGoogleAccountService;
    private final GoogleManagedAccountCreator accountManager;

    @Inject
    public VelvaRixAccountCreator(AccountProvisioner afwGoogleAccountService,
            GoogleManagedAccountCreator accountManager) {
        this.afwGoogleAccountService = afwGoogleAccountService;
        this.accountManager = accountManager;
    }

    public final OutcomeCode createAccountIfAbsent() {
        Collection<?> accounts = this.accountManager.getAccounts();
        OutcomeCode result;
        if(!accounts.isEmpty()) {
            logger.debug("Managed Google Play account already exists on this device. Skipping Account creation.");
            result = OutcomeCode.FAILURE;
        }
        else {
            logger.debug("Continuing with the creation of MGPA Pending Action.");
            // The provisioner call returns nothing that is checked here, so SUCCESS only means the
            // call finished without throwing.
            this.afwGoogleAccountService.addManagedPlayAccountAction();
            result = OutcomeCode.SUCCESS;
        }

        return result;
    }

    static {
        Companion = new Companion();
        logger = LoggerFactory.getLogger(VelvaRixAccountCreator.class);
    }

    public static final class Companion {

        private Companion() {
        }
    }
}
