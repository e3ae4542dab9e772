/*
 * Maps settings values, system quality constants and complexity levels to password qualities.
 * Settings and system lookups scan the injected set of supported qualities and fall back to the
 * unspecified quality when nothing matches. Complexity lookups use a fixed mapping instead.
 */
package net.quaritor.mobicontrol.auth;

import android.app.admin.DevicePolicyManager;

import com.google.inject.Inject;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PasswordQualityManagerImpl
        implements PasswordQualityManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(PasswordQualityManagerImpl.class);
    private final Set<PasswordQuality> supportedPasswordQualities;

    @Inject
    PasswordQualityManagerImpl(@PasswordQualities Set<PasswordQuality> passwordQualities) {
        supportedPasswordQualities = passwordQualities;
    }

    @Override
    public PasswordQuality adjustPasswordQuality(PasswordQuality passwordQuality, boolean weakPasswordsEnabled) {
        // The weak password setting toggles the complex quality. With weak passwords disabled, a
        // complex quality becomes alphanumeric. With them enabled, any non-complex quality becomes
        // complex, so the result is always complex when weak passwords are enabled.
        if (!weakPasswordsEnabled && passwordQuality.getSystemQuality() == DevicePolicyManager.PASSWORD_QUALITY_COMPLEX) {
            return DefaultPasswordQuality.ALPHANUMERIC;
        } else if (weakPasswordsEnabled && passwordQuality.getSystemQuality() != DevicePolicyManager.PASSWORD_QUALITY_COMPLEX) {
            return DefaultPasswordQuality.COMPLEX;
        }
        return passwordQuality;
    }

    @Override
    public PasswordQuality fromComplexitySetting(int complexity) {

        // Complexity 0 to 3 maps to none, low, medium and high. Any other value logs an error and
        // is treated as high, so 7 or -1 both yield high.
        switch (complexity) {
            case 0:
                return DefaultPasswordQuality.COMPLEXITY_NONE;
            case 1:
                return DefaultPasswordQuality.COMPLEXITY_LOW;
            case 2:
                return DefaultPasswordQuality.COMPLEXITY_MEDIUM;
            case 3:
                return DefaultPasswordQuality.COMPLEXITY_HIGH;
            default:
                LOGGER.error("Password quality key was not set! This should never happen. Assuming high quality");
                return DefaultPasswordQuality.COMPLEXITY_HIGH;
        }
    }

    @Override
    public PasswordQuality fromSettings(int settingsQuality) {
        // A linear scan in set iteration order, where the first quality whose settings value
        // matches is returned.
        for (PasswordQuality quality : supportedPasswordQualities) {
            if (settingsQuality == quality.getSettingsQuality()) {
                return quality;
            }
        }

        return DefaultPasswordQuality.UNSPECIFIED;
    }

    @Override
    public PasswordQuality fromSystemQuality(int systemQuality) {
        for (PasswordQuality quality : supportedPasswordQualities) {
            // Qualities whose settings quality is 6 are skipped. A system constant shared with
            // such a quality therefore resolves to another matching quality or to unspecified.
            if (systemQuality == quality.getSystemQuality() && quality.getSettingsQuality() != 6) {
                // complexity set in the settings has the same system level as unspecified
                return quality;
            }
        }

        return DefaultPasswordQuality.UNSPECIFIED;
    }

}
