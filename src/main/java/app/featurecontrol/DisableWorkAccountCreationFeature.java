/*
 * Integer feature under "DisableWorkAccountCreation". Each new state is first persisted through
 * ProfileSettingWriter, then AccountRestrictionController enforces or releases the account
 * restrictions.
 */
package app.featurecontrol;

import account.AccountRestrictionController;
import app.settings.SettingsStorage;
import com.google.inject.Inject;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.IntegerFeature;

public class DisableWorkAccountCreationFeature extends IntegerFeature {

    private final AccountRestrictionController workAccountController;
    private final ProfileSettingWriter workAccountSettings;

    @Inject
    protected DisableWorkAccountCreationFeature(SettingsStorage storage, AccountRestrictionController controller,
                                                ProfileSettingWriter accountSettings) {
        super(storage, DeviceFeature.createKey("DisableWorkAccountCreation"),
                255, 0);
        workAccountController = controller;
        workAccountSettings = accountSettings;
    }

    @Override
    protected void setIntegerState(Integer state) {
        // Written before the controller acts, so the stored value is in place even if enforcing or
        // releasing throws.
        workAccountSettings.writeSetting(state);
        // Only 0 releases the restrictions, and any other value, such as 255, enforces them. The
        // Integer is unboxed here, so a null state fails with NullPointerException.
        if (state == 0) {
            workAccountController.releaseRestrictions();
        } else {
            workAccountController.enforceRestrictions();
        }
    }
}
