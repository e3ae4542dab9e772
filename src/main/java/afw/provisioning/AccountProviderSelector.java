/*
 * Picks the account listener for a work account type: the VelvaRix listener, the Google-managed
 * one, or the default one for every other type. All three are injected once, and each call hands
 * back the same instances, so callers share their state.
 */
package afw.provisioning;

import com.google.inject.Inject;

import app.accounts.AndroidWorkAccountType;

public class AccountProviderSelector implements ManagedAccountManagerFactory {
    private final GoogleManagedAccountCreator googleManagedAccountProvider;
    private final VelvaRixAccountController managedPlayAccountProvider;
    private final NullAccountListener defaultAccountProvider;

    @Inject
    public AccountProviderSelector(final GoogleManagedAccountCreator googleManagedAccountProvider,
                                   final VelvaRixAccountController managedPlayAccountProvider,
                                   final NullAccountListener defaultAccountProvider) {
        this.googleManagedAccountProvider = googleManagedAccountProvider;
        this.managedPlayAccountProvider = managedPlayAccountProvider;
        this.defaultAccountProvider = defaultAccountProvider;
    }

    @Override
    public AccountListener create(final AndroidWorkAccountType accountType) {
        // VelvaRix is tested first, so a type that answers true to both checks gets the VelvaRix
        // listener.
        if (accountType.isVelvaRixAccount()) {
            return getManagedPlayProvider();
        }
        if (accountType.isGoogleManagedAccount()) {
                return googleManagedAccountProvider;
        }
        return defaultAccountProvider;
    }

    AccountListener getManagedPlayProvider() {
        return managedPlayAccountProvider;
    }
}
