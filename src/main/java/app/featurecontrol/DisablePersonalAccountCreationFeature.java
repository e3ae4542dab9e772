/*
 * Integer feature for the "DisablePersonalAccountCreation" setting. Each new state is written
 * through the profile setting writer and is also passed to
 * DeviceDpmWrapper.setModifyAccountsDisabled, so the stored policy and the device restriction get
 * the same value.
 */
package app.featurecontrol;

import com.google.inject.Inject;

import device.policy.DeviceDpmWrapper;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.IntegerFeature;
import app.settings.SettingsStorage;

/**
 * Feature controlling whether personal accounts may be created.
 */
public class DisablePersonalAccountCreationFeature extends IntegerFeature {

    /**
     * Named accountManager but typed DeviceDpmWrapper; the only call made on it is
     * setModifyAccountsDisabled.
     */
    private final DeviceDpmWrapper accountManager;
    private final ProfileSettingWriter personalAccountCreationPolicy;

    @Inject
    protected DisablePersonalAccountCreationFeature(final SettingsStorage settingsStorage,
                                                    final DeviceDpmWrapper accountManager,
                                                    final ProfileSettingWriter personalAccountCreationPolicy) {
        super(settingsStorage, DeviceFeature.createKey("DisablePersonalAccountCreation"),
                0, 0);

        this.accountManager = accountManager;
        this.personalAccountCreationPolicy = personalAccountCreationPolicy;
    }

    @Override
    protected void setIntegerState(final Integer disabled) {
        // The setting is written before the device call, so if writeSetting throws, the account
        // restriction is left unchanged.
        personalAccountCreationPolicy.writeSetting(disabled);
        accountManager.setModifyAccountsDisabled(disabled);
    }

}
