/*
 * Replaces PhoneIdentifierProvider's fallback ID with a chain of sources. It tries the system
 * Wi-Fi MAC address in lower case, then a MAC address read from WifiMacAddressStorage, then the
 * Android ID, and finally the literal "unknown". The first value that passes its PhoneIdValidator
 * check wins, and each choice is logged at warn level.
 */
package app.agent2;

import android.content.Context;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.accounts.ConnectionSettings;
import app.netinfo.ConnectivityState;
import app.permission.PermissionState;
import app.serialnumber.SerialNumberProvider;

public class DeviceIdProvider2 extends PhoneIdentifierProvider {
    private static final Logger logger = LoggerFactory.getLogger(DeviceIdProvider2.class);
    static final String UNKNOWN = "unknown";
    private final ConnectivityState connectivityState;
    private final WifiMacAddressStorage wifiMacAddressStorage;

    @Inject
    public DeviceIdProvider2(Context context, ConnectivityState connectivityState, ConnectionSettings connectionSettings, WifiMacAddressStorage wifiMacAddressStorage, PermissionState permissionState, SerialNumberProvider serialNumberProvider, CellularIdProvider2 cellularIdProvider, SimSlotSubscriptionProvider simSlotSubscriptionProvider) {
        super(context, connectivityState, connectionSettings, permissionState, serialNumberProvider, cellularIdProvider, simSlotSubscriptionProvider);
        this.connectivityState = connectivityState;
        this.wifiMacAddressStorage = wifiMacAddressStorage;
    }

    @Override
    protected String getFallbackId() {
        // Requires a non-null MAC address from ConnectivityState, because the value is lowercased
        // before it is checked.
        String macAddress = connectivityState.getMacAddress().toLowerCase();
        if (PhoneIdValidator.isUsableId(macAddress)) {
            logger.warn("From System: {}", macAddress);
            return macAddress;
        }

        // The stored address is not lowercased, so it is returned in whatever case it was saved.
        String storedMacAddress = wifiMacAddressStorage.getMacAddress();
        if (PhoneIdValidator.isUsableId(storedMacAddress)) {
            logger.warn("Mac Address From Storage: {}", storedMacAddress);
            return storedMacAddress;
        }

        String androidId = getAndroidId();
        // The Android ID only has to be present, which is a weaker test than the isUsableId check
        // applied to both MAC addresses.
        if (PhoneIdValidator.isPresent(androidId)) {
            logger.warn("Android ID: {}", androidId);
            return androidId;
        }

        logger.warn("Device id can not be found. We are going using default");
        // This is the same text as the UNKNOWN constant, so callers that compare against UNKNOWN
        // will match it.
        return "unknown";
    }
}
