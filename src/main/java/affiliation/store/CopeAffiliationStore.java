package affiliation.store;

import com.google.inject.Inject;

import kotlin.jvm.internal.Intrinsics;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import app.provisioning.step.ProvisioningStep;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

/**
 * COPE affiliation store.
 */
public final class CopeAffiliationStore implements AffiliationStore {
    private final ProvisioningStep storageManager;

    @Inject
    public CopeAffiliationStore(ProvisioningStep copeStorageManager) {
        Intrinsics.checkNotNullParameter(copeStorageManager, "copeStorageManager");
        this.storageManager = copeStorageManager;
    }

    /**
     * Clears the affiliation storage; passes on the suspension marker if the call suspends
     */
    @Override
    public Object clearStorage(Continuation<? super Unit> continuation) {
        // Any other result is replaced by Unit.INSTANCE, so callers see either the suspension marker or
        // that value, never the step's own result.
        Object execute = this.storageManager.execute(continuation);
        return execute == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? execute : Unit.INSTANCE;
    }

    /**
     * Store affiliation
     */
    @Override
    public void storeAffiliationId(String affiliationId) {
        Intrinsics.checkNotNullParameter(affiliationId, "affiliationId");
        this.storageManager.reportFailure(affiliationId);
    }
}
