/*
 * Boolean feature stored under the multiple-accounts key that enforces or releases account
 * restrictions, but only once provisioning has reached its completed stage. When the multiuser
 * configuration_changed message arrives, the desired state is applied again, so a state requested
 * before provisioning finished can take effect on a later event.
 */
package app.featurecontrol;

import com.google.inject.Inject;

import account.AccountRestrictionController;
import account.AccountRestrictionControllerImpl;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.prefs.AfwPreferences;
import app.prefs.ProvisionStage;
import app.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.DefaultableBooleanFeature;

@Subscriber
public class ProvisioningAwareFeature extends DefaultableBooleanFeature {
    private final AccountRestrictionController enabler;
    private final AfwPreferences provisionStatus;

    @Inject
    public ProvisioningAwareFeature(SettingsStorage settingsStorage,
                                    AccountRestrictionController enabler,
                                    AfwPreferences provisionStatus)
    {
        super(settingsStorage, AccountRestrictionControllerImpl.DISABLE_MULTIPLE_ACCOUNTS_KEY, true);
        this.enabler = enabler;
        this.provisionStatus = provisionStatus;
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.multiuser.configuration_changed"))
    private void onMultiuserConfigChanged() throws FeatureControlException {
        setFeatureState(desiredFeatureState());
    }

    @Override
    protected void setFeatureState(boolean newState) throws FeatureControlException {
        // Before provisioning completes, the call returns without acting or throwing, so
        // restrictions are neither enforced nor released then.
        if (provisionStatus.getStage() == ProvisionStage.COMPLETED_PROVISION.getStage()) {
            if (newState) {
                enabler.enforceRestrictions();
            } else {
                enabler.releaseRestrictions();
            }
        }
    }
}
