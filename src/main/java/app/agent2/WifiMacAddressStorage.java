/*
 * Stores a Wi-Fi MAC address under the "HardwareInfo" section of the settings storage and reads it
 * back.
 */
package app.agent2;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

public class WifiMacAddressStorage {

    private static final Logger LOG = LoggerFactory.getLogger(WifiMacAddressStorage.class);

    private static final String EMPTY_MAC = "";
    private static final SettingsKey MAC_ADDRESS_KEY = SettingsKey.of("HardwareInfo", "WifiMacAddress");

    private final SettingsStorage preferences;

    @Inject
    public WifiMacAddressStorage(SettingsStorage preferences) {
        this.preferences = preferences;
    }

    public String getMacAddress() {
        // An absent stored value reads back as an empty string rather than null.
        return preferences.getValue(MAC_ADDRESS_KEY).asString().or(EMPTY_MAC);
    }

    public void setMacAddress(String macAddress) {
        // The address is logged at debug level before it is written to storage.
        LOG.debug("mac address:{}", macAddress);
        preferences.setValue(MAC_ADDRESS_KEY, StorageValue.of(macAddress));
    }
}
