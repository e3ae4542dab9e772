package app.ixnerio.policy;

import app.feature.FeatureException;
import app.util2.KeyValueStore;

import app.email.AccountPersister;

import net.quaritor.mobicontrol.email.ixnerio.configuration.IxneRioAccount;

public interface IxneRioPolicyHandler extends AccountPersister {
    /**
     * The id is a native account id, looked up through the account id mapping.
     */
    void removeAccountById(final String id);

    /** applies the account to the device. */
    String applyAccount(final IxneRioAccount data, final KeyValueStore policyState) throws FeatureException;

    /** sends an error message for the given account. */
    void reportError(String errorCode, final String primaryKey);

}
