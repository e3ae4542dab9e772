/*
 * Wraps a stored string feature so that the desired value passes through
 * Base64PrefixDecoder.decodeIfBase64 before use.
 */
package net.quaritor.mobicontrol.featurecontrol;

import app.featurecontrol.Base64PrefixDecoder;
import app.featurecontrol.StringFeature;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Base64SettingFeature extends StringFeature {
    private static final Logger logger = LoggerFactory.getLogger(Base64SettingFeature.class);

    protected Base64SettingFeature(SettingsStorage settingsStorage, SettingsKey key, String defaultValue) {
        super(settingsStorage, key, defaultValue);
    }

    @Override
    protected String desiredFeatureState() {
        try {
            String base64String = super.desiredFeatureState();
            return Base64PrefixDecoder.decodeIfBase64(base64String);
        } catch (IllegalArgumentException e) {
            logger.error("Bad base64 string", e);
            return getDefaultValue();
        }
    }
}
