package apn;

import app.feature.FeatureException;

/**
 * Checks an APN that a script installs before it goes to the device's APN manager: a property the
 * device can't hold is an {@link ApnUnsupportedPropertyException}, invalid settings a
 * {@link FeatureException}.
 */
public interface ApnSettingsValidator {
    void validate(ApnSettings apnSettings) throws ApnUnsupportedPropertyException, FeatureException;
}
