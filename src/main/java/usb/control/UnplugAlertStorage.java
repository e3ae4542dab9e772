/*
 * Reads the unplug alert settings from the UsbUnplugAlert section of settings storage and packs
 * them into an UnplugAlertPolicy.
 */
package usb.control;

import com.google.common.base.Optional;

import javax.inject.Inject;

import app.settings.SectionPayload;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;

public class UnplugAlertStorage extends SectionPayload {

    private static final String NAMESPACE = "UsbUnplugAlert";

    public static final SettingsKey ALERT_ON_KEY = SettingsKey.of(NAMESPACE, "AlertOn");
    public static final SettingsKey ALERT_FILE_PATH_KEY = SettingsKey.of(NAMESPACE, "AlertFilePath");


    @Inject
    public UnplugAlertStorage(SettingsStorage storage) {
        super(NAMESPACE, storage);
    }

    public UnplugAlertPolicy loadPolicy() {
        // A missing AlertOn value counts as off. The file path stays an Optional, so a missing
        // path stays absent and the policy then reports itself inactive.
        boolean isOnEnabled = storage.getValue(ALERT_ON_KEY).getBoolean()
                .or(false);

        Optional<String> filePath = storage.getValue(ALERT_FILE_PATH_KEY).getString();

        return new UnplugAlertPolicy(isOnEnabled, filePath);
    }
}
