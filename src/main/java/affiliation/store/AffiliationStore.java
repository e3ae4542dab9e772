package affiliation.store;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

/**
 * Affiliation store
 */
public interface AffiliationStore {
    /**
     * Clears the affiliation storage (suspending call)
     */
    public Object clearStorage(Continuation<? super Unit> continuation);

    /**
     * Store affiliation id
     */
    public void storeAffiliationId(String affiliationId);
}
