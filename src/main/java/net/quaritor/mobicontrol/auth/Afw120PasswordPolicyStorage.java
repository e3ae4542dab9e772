/*
 * Extends AfwPasswordPolicyStorage so that, when the phone type is 6, the device and profile
 * password qualities come from stored complexity settings instead of the parent's quality fields.
 * The @PasswordPolicyFlags set is passed through to the parent unchanged, and no quality is
 * reported as unsupported.
 */
package net.quaritor.mobicontrol.auth;

import com.google.common.collect.ImmutableSet;

import java.util.BitSet;
import java.util.Set;

import javax.inject.Inject;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;

public class Afw120PasswordPolicyStorage extends AfwPasswordPolicyStorage {

    static final SettingsKey PASSWORD_COMPLEXITY_KEY = SettingsKey.of("Auth", "PasswordComplexity");
    private static final SettingsKey PROFILE_PASSWORD_COMPLEXITY_KEY = SettingsKey.of("Auth", "WPasswordComplexity");
    private final PasswordQualityManager passwordQualityManager;

    @Inject
    protected Afw120PasswordPolicyStorage(SettingsStorage storage, PasswordQualityManager passwordQualityManager, @PasswordPolicyFlags BitSet supportedValues) {
        super(storage, passwordQualityManager, supportedValues);
        this.passwordQualityManager = passwordQualityManager;
    }

    @Override
    PasswordQuality getPasswordQuality(int phoneType, int phoneMode, int contentMode, long flags) {
        // A missing setting reads as -1, which is passed straight to fromComplexitySetting. Every
        // other phone type is delegated to the parent with all four arguments.
        if (phoneType == 6) {
            return passwordQualityManager.fromComplexitySetting(readIntValueOrDefault(PASSWORD_COMPLEXITY_KEY, -1));
        }
        return super.getPasswordQuality(phoneType, phoneMode, contentMode, flags);
    }

    @Override
    PasswordQuality getProfilePasswordQuality(int phoneType, int phoneMode, int contentMode, long flags) {
        if (phoneType == 6) {
            // Same as the device path, but reads the profile key WPasswordComplexity.
            return passwordQualityManager.fromComplexitySetting(readIntValueOrDefault(PROFILE_PASSWORD_COMPLEXITY_KEY, -1));
        }
        return super.getProfilePasswordQuality(phoneType, phoneMode, contentMode, flags);
    }

    @Override
    Set<Integer> getUnsupportedPasswordQualities() {
        return ImmutableSet.of();
    }

    @Override
    public MdmPasswordPolicy createDefault() {
        return new MdmPasswordPolicy(DefaultPasswordQuality.COMPLEXITY_NONE);
    }
}
