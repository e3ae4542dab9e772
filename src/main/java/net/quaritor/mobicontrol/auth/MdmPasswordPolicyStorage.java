package net.quaritor.mobicontrol.auth;

import com.google.inject.Inject;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;

/**
 * The stored password policy of the enterprise device policy managers: the base policy of the
 * "Auth" section plus the minimum number of symbols, the CAC authentication flag and the strong
 * authentication timeout in hours.
 */
public class MdmPasswordPolicyStorage extends BasePasswordPolicyStorage {
    static final SettingsKey MINIMUM_NON_ALPHANUMERIC_NUMBER_KEY = SettingsKey.of("Auth", "MNAN");
    static final SettingsKey CAC_AUTH_KEY = SettingsKey.of("Auth", "CacAuth");

    @Inject
    public MdmPasswordPolicyStorage(final SettingsStorage settingsStorage, final PasswordQualityManager passwordQualityManager) {
        super(settingsStorage, passwordQualityManager);
    }

    @Override
    public PasswordPolicy createDefault() {
        return new MdmPasswordPolicy(DefaultPasswordQuality.UNSPECIFIED);
    }

    /**
     * The base policy (a default one where the stored quality is unsupported) with the enterprise
     * values; a CAC flag counts only as a stored 1.
     */
    @Override
    public PasswordPolicy read() {
        final PasswordPolicy base = super.read();
        final MdmPasswordPolicy policy;
        if (base instanceof MdmPasswordPolicy) {
            policy = (MdmPasswordPolicy) base;
        } else {
            policy = new MdmPasswordPolicy(base.getPasswordQuality());
            policy.setMaximumFailedPasswordsForWipe(base.getMaximumFailedPasswordsForWipe());
            policy.setMaximumTimeToLock(base.getMaximumTimeToLock());
            policy.setPasswordMinimumLength(base.getPasswordMinimumLength());
        }
        policy.setMinimumNonAlphanumericNumber(readIntValueOrDefault(MINIMUM_NON_ALPHANUMERIC_NUMBER_KEY, 0));
        policy.setCacAuthenticationEnabled(readIntValueOrDefault(CAC_AUTH_KEY, 0) == 1);
        return policy;
    }
}
