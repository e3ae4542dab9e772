/*
 * Deletes the account by first clearing the saved account info and then removing accounts for
 * reset while restrictions are suspended. Restrictions are resumed afterwards, even if removal
 * throws.
 */
package account;

import com.google.inject.Inject;

import deletion.BteAccountDeletionRepository;
import afw.provisioning.AccountRemover;

/**
 * A controller to handle BTE account delete.
 */
public final class BteAccountDeleter implements BteAccountDeletionRepository {
    private final AccountRemover accountRemover;
    private final BteAccountInfoStorage bteAccountStorage;
    private final AccountRestrictionController accountsManager;

    @Inject
    public BteAccountDeleter(final AccountRemover afwAccountRemover,
                             final BteAccountInfoStorage afwBteAccountStorage,
                             final AccountRestrictionController modifyAccountsManager) {
        this.accountRemover = afwAccountRemover;
        this.bteAccountStorage = afwBteAccountStorage;
        this.accountsManager = modifyAccountsManager;
    }

    @Override
    public void deleteAccount() {
        bteAccountStorage.clearAccountInfo();
        // With AccountRestrictionControllerImpl, suspending lifts the Google type blocks and
        // no_modify_accounts before removal starts.
        accountsManager.suspendRestrictions();
        try {
            accountRemover.removeAccountsForReset();
        } finally {
            // finally ensures that the suspended flag is cleared and the stored restrictions are
            // reapplied even when removal fails.
            accountsManager.resumeRestrictions();
        }
    }
}
