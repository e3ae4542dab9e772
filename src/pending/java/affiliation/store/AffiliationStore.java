package affiliation.store;

import qh.e0_2;

import wh.f_2;

/**
 * Affiliation store
 */
public interface AffiliationStore {
    /**
     * Clears the affiliation storage (suspending call)
     */
    public Object clearStorage(f_2<? super e0_2> continuation);

    /**
     * Store affiliation id
     */
    public void storeAffiliationId(String affiliationId);
}
