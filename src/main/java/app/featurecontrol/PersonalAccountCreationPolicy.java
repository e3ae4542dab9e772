/*
 * Integer-valued feature stored under the DisablePersonalAccountCreation key. It passes each new
 * value to the account restriction controller injected for the parent profile.
 */
package app.featurecontrol;

import javax.inject.Inject;

import net.quaritor.mobicontrol.core.ParentProfile;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.IntegerFeature;
import account.AccountRestrictionController;
import app.settings.SettingsStorage;

public class PersonalAccountCreationPolicy extends IntegerFeature {
    private final AccountRestrictionController personalAccountHandler;

    @Inject
    protected PersonalAccountCreationPolicy(SettingsStorage settingsStorage,
                                            @ParentProfile AccountRestrictionController personalAccountHandler) {
        super(settingsStorage, DeviceFeature.createKey("DisablePersonalAccountCreation"), 0, 0);
        this.personalAccountHandler = personalAccountHandler;
    }

    @Override
    protected void setIntegerState(Integer value) throws FeatureControlException {
        // Zero lifts all restrictions, and any other value is passed on unchanged. For example, 2
        // leads to onAccountTypeChanged(2). Unboxing for the comparison throws
        // NullPointerException if value is null.
        if (value == 0) {
            personalAccountHandler.releaseRestrictions();
        } else {
            personalAccountHandler.onAccountTypeChanged(value);
        }
    }
}
