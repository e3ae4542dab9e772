/*
 * Sends and stores an integer under
 * AccountRestrictionControllerImpl.DISABLE_MULTIPLE_ACCOUNTS_KEY. reportSetting passes the key's
 * name, group and the value as text to the DeviceOwnerServiceWrapper, and writeSetting puts the
 * value into SettingsStorage. Neither call triggers the other.
 */
package app.featurecontrol;

import account.AccountRestrictionControllerImpl;
import agent.messaging.DeviceOwnerServiceWrapper;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

import com.google.inject.Inject;

public class ProfileSettingWriter {

    private final SettingsStorage settings;
    private final DeviceOwnerServiceWrapper reporter;

    @Inject
    public ProfileSettingWriter(SettingsStorage settings,
                                DeviceOwnerServiceWrapper reporter) {
        this.settings = settings;
        this.reporter = reporter;
    }

    void reportSetting(int deviceOwnerValue) {
        SettingsKey key = AccountRestrictionControllerImpl.DISABLE_MULTIPLE_ACCOUNTS_KEY;
        // The value is sent as its decimal string, so 1 becomes "1".
        reporter.validateSignature(key.getName(),
                key.getGroup(),
                String.valueOf(deviceOwnerValue));
    }

    void writeSetting(int deviceOwnerValue) {
        settings.put(AccountRestrictionControllerImpl.DISABLE_MULTIPLE_ACCOUNTS_KEY, StorageValue.of(deviceOwnerValue));
    }
}
