/*
 * Reads the path of the device-rename mapping file from settings section
 * "DeviceRenameWithMapping", key "FilePath", returning an empty string when nothing is stored. The
 * key is also exposed statically and through the companion so other code can refer to the same
 * setting.
 */
package device.control;

import com.google.inject.Inject;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;

public final class DeviceRenameStorage {
    private final SettingsStorage storage;
    private static final String SECTION_NAME = "DeviceRenameWithMapping";
    private static final SettingsKey FILE_PATH_KEY;
    public static final Companion COMPANION = new Companion();

    public static final SettingsKey getFilePathKey() {
        return FILE_PATH_KEY;
    }

    @Inject
    public DeviceRenameStorage(SettingsStorage storage) {
        this.storage = storage;
    }

    public final String getFilePath() {
        // or("") means an unset path comes back as an empty string, never null.
        Object filePath = this.storage.getValue(FILE_PATH_KEY).getString().or("");
        return (String) filePath;
    }

    static {
        // Section and key that the rename file path is stored under; getFilePathKey and the
        // companion return this same instance.
        FILE_PATH_KEY = SettingsKey.forSectionAndKey("DeviceRenameWithMapping", "FilePath");
    }

    public static final class Companion {
        public final SettingsKey getFilePathKey() {
            return DeviceRenameStorage.getFilePathKey();
        }

        private Companion() {
        }
    }
}
