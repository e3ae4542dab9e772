/*
 * Reads the work-profile wipe message from the setting DeviceFeature/WorkProfileWipeMessage. It
 * returns the message after Base64PrefixDecoder.decodeIfBase64, or an empty string on failure.
 */
package app.featurecontrol;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;

public class WorkProfileWipeMessageProvider {
    private static final Logger LOG = LoggerFactory.getLogger(WorkProfileWipeMessageProvider.class);

    private static final String CATEGORY = "DeviceFeature";
    private static final SettingsKey WIPE_MESSAGE_KEY = SettingsKey.of(CATEGORY, "WorkProfileWipeMessage");
    private static final String EMPTY = "";
    private final SettingsStorage settingsStorage;

    @Inject
    public WorkProfileWipeMessageProvider(SettingsStorage settingsStorage) {
        this.settingsStorage = settingsStorage;
    }

    public String getWipeMessage() {
        // A missing setting becomes the empty string before any decoding.
        String encodedMessage = settingsStorage.getSetting(WIPE_MESSAGE_KEY)
                .getStringValue()
                .or(EMPTY);
        try {
            return Base64PrefixDecoder.decodeIfBase64(encodedMessage);
        } catch (IllegalArgumentException e) {
            LOG.error("Bad base64 string", e);
            return EMPTY;
        }
    }
}
