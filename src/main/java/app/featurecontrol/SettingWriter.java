package app.featurecontrol;

import app.errors.InvalidPackageException;

/**
 * A write fails by throwing InvalidPackageException, not through a return value.
 */
public interface SettingWriter {
    /**
     * @param name The name of the setting.
     * @param value The value to set for the setting.
     */
    void writeSetting(String name, boolean value) throws InvalidPackageException;
}
