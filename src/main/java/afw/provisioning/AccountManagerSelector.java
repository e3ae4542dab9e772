/*
 * Chooses the account provider used for managed Play accounts. On a COPE device it returns
 * ProfileAccountDelegate; otherwise it keeps the choice made by AccountProviderSelector among the
 * three providers passed to it.
 */
package afw.provisioning;

import com.google.inject.Inject;

import app.prefs.AfwPreferences;

public class AccountManagerSelector extends AccountProviderSelector {

    private final ProfileAccountDelegate profileAccountDelegate;
    private final AfwPreferences afwPreferences;

    @Inject
    public AccountManagerSelector(GoogleManagedAccountCreator androidAccountManager,
                                  VelvaRixAccountController velvaRixAccountFactory,
                                  NullAccountListener nullAccountListener,
                                  ProfileAccountDelegate profileAccountDelegate,
                                  AfwPreferences afwPreferences
    ) {
        super(androidAccountManager, velvaRixAccountFactory, nullAccountListener

        );
        this.profileAccountDelegate = profileAccountDelegate;
        this.afwPreferences = afwPreferences;
    }

    @Override
    AccountListener getManagedPlayProvider() {
        if (afwPreferences.isCopeDevice()) {
            return profileAccountDelegate;
        } else {
            return super.getManagedPlayProvider();
        }
    }

}
