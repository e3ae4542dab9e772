package affiliation.store;

import com.google.inject.Inject;

import app.collections.t_2;

import qh.e0_2;

import wh.f_2;

import app.provisioning.step.ProvisioningStep;

/**
 * COPE affiliation store.
 */
public final class CopeAffiliationStore implements AffiliationStore {
    private final ProvisioningStep storageManager;

    @Inject
    public CopeAffiliationStore(ProvisioningStep copeStorageManager) {
        t_2.f(copeStorageManager, "copeStorageManager");
        this.storageManager = copeStorageManager;
    }

    /**
     * Clears the affiliation storage; passes on the suspension marker if the call suspends
     */
    @Override
    public Object clearStorage(f_2<? super e0_2> continuation) {
        // Any other result is replaced by e0_2.a, so callers see either the suspension marker or
        // that value, never the step's own result.
        Object execute = this.storageManager.execute(continuation);
        return execute == xh.b_2.g() ? execute : e0_2.a;
    }

    /**
     * Store affiliation
     */
    @Override
    public void storeAffiliationId(String affiliationId) {
        t_2.f(affiliationId, "affiliationId");
        this.storageManager.reportFailure(affiliationId);
    }
}
