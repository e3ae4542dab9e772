/*
 * Binds BaseLicenseStorage to the antivirus_license settings section, handing it the keys for the
 * license key, the license state and the child license key, in the order its constructor takes
 * them.
 */
package net.quaritor.mobicontrol.shield.antivirus;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.shield.activation.BaseLicenseStorage;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;

public class AntivirusLicenseStorage extends BaseLicenseStorage {
    public static final String SECTION = "antivirus_license";

    private static final SettingsKey LICENSE_STATE = SettingsKey.of(SECTION, "license_state");
    private static final SettingsKey LICENSE_KEY = SettingsKey.of(SECTION, "license_key");
    private static final SettingsKey CHILD_LICENSE = SettingsKey.of(SECTION, "child_license_key");

    @Inject
    public AntivirusLicenseStorage(SettingsStorage storage) {
        super(storage, LICENSE_KEY, LICENSE_STATE, CHILD_LICENSE);
    }
}
