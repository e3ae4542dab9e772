package apn;

import com.google.inject.Inject;

import app.feature.FeatureException;

/**
 * The validator of a device whose APN manager holds every property: the settings' own checks
 * (operator codes and required fields) of the bound {@link ApnValidator}.
 */
public class DefaultApnSettingsValidator implements ApnSettingsValidator {
    private final ApnValidator apnValidator;

    @Inject
    public DefaultApnSettingsValidator(final ApnValidator apnValidator) {
        this.apnValidator = apnValidator;
    }

    @Override
    public void validate(final ApnSettings apnSettings) throws FeatureException {
        apnValidator.validate(apnSettings);
    }
}
