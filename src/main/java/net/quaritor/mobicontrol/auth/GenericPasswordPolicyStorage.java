/*
 * Password policy storage whose createDefault returns a policy with unspecified quality, the same
 * starting point Generic40PasswordPolicyManager uses for its default.
 */
package net.quaritor.mobicontrol.auth;

import com.google.inject.Inject;

import app.settings.SettingsStorage;

public class GenericPasswordPolicyStorage extends BasePasswordPolicyStorage {

    @Inject
    public GenericPasswordPolicyStorage(SettingsStorage settingsStorage, PasswordQualityManager passwordQualityManager) {
        super(settingsStorage, passwordQualityManager);
    }

    @Override
    public PasswordPolicy createDefault() {
        return new PasswordPolicy(DefaultPasswordQuality.UNSPECIFIED);
    }

}
