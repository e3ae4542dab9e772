/*
 * Resolves the device, phone and related hardware identifiers. getDeviceId returns a present id
 * kept in ConnectionSettings; otherwise it derives one and saves it only when present, so an empty
 * result is retried on the next call. An emulator uses the Android ID. A real device tries the
 * telephony phone id first, then the Wi-Fi and Bluetooth MAC addresses unless the MCMR toggle is
 * on, then the Android ID.
 */
package app.agent2;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import app.accounts.ConnectionSettings;
import app.netinfo.ConnectivityState;
import app.permission.PermissionState;
import app.serialnumber.SerialNumberProvider;
import app.util2.DeviceInfo2;
import app.util2.StringUtils;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wifi.toggle.ToggleManager;

public class PhoneIdentifierProvider implements PhoneIdentifiers {
    static final String FEATURE_FLAG_MCMR = "MCMR-23479";
    static final String EMPTY_VALUE = "";
    private static final Logger LOG = LoggerFactory.getLogger(PhoneIdentifierProvider.class);

    private static final String PLATFORM_NAME = "Android";

    private final SimSlotSubscriptionProvider phoneIdSelector;
    private final ConnectionSettings deviceIdStorage;
    private final ConnectivityState macAddressProvider;
    private final PermissionState permissionChecker;
    private final Context context;
    private final CellularIdProvider2 telephonyIdProvider;
    private final SerialNumberProvider serialNumberProvider;
    /**
     * Reused only when non-empty, so a null or "" result leads to a fresh lookup on the next call.
     */
    private String cachedPhoneId;

    @Inject
    public PhoneIdentifierProvider(Context context,
                                   ConnectivityState macAddressProvider,
                                   ConnectionSettings deviceIdStorage,
                                   PermissionState permissionChecker,
                                   SerialNumberProvider serialNumberProvider,
                                   CellularIdProvider2 telephonyIdProvider,
                                   SimSlotSubscriptionProvider phoneIdSelector) {
        this.context = context;
        this.macAddressProvider = macAddressProvider;
        this.deviceIdStorage = deviceIdStorage;
        this.permissionChecker = permissionChecker;
        this.serialNumberProvider = serialNumberProvider;
        this.telephonyIdProvider = telephonyIdProvider;
        this.phoneIdSelector = phoneIdSelector;
    }

    /**
     * Tries the types in the given order and returns the first id that PhoneIdValidator.isPresent
     * accepts. An unexpected type is logged and leaves id as "", which is rejected. An empty list
     * or no acceptable id gives "".
     */
    private String getIdFromPriorityOrder(final List<DeviceIdType> priorityOrder) {
        for (final DeviceIdType idType : priorityOrder) {
            String id = "";

            switch (idType) {
                case IMEI:
                    id = telephonyIdProvider.getImei();
                    break;
                case MEID:
                    id = telephonyIdProvider.getMeid();
                    break;
                case DEVICE_ID:
                    id = telephonyIdProvider.getDeviceId();
                    break;
                default:
                    LOG.error("Invalid identifier {}", idType);
            }

            if (PhoneIdValidator.isPresent(id)) {
                LOG.debug("PhoneID: {} fetched from priorityOrder {}", id, idType);
                return id;
            }
        }

        return EMPTY_VALUE;
    }

    private boolean isEmulatorEnvironment() {
        // Any product string that contains one of these three substrings counts as an emulator.
        return DeviceInfo2.getProduct().contains("sdk_gphone") ||
                DeviceInfo2.getProduct().contains("sdk_google") ||
                DeviceInfo2.getProduct().contains("sdk_phone");
    }


    @Override
    public String getDeviceId() {
        // A stored id is returned as soon as it passes isPresent, so it always wins over every
        // derived source.
        String deviceId = deviceIdStorage.getDeviceId().orNull();

        if (PhoneIdValidator.isPresent(deviceId)) {
            return deviceId;
        }

        if (isEmulator()) {
            deviceId = getAndroidId();
        } else {
            deviceId = getFallbackId();
        }

        // Only present ids are saved; an empty result is still returned to the caller but not
        // stored.
        if (PhoneIdValidator.isPresent(deviceId)) {
            LOG.info("ID generation algorithm setting deviceId");
            deviceIdStorage.setDeviceId(deviceId);
        }

        return deviceId;
    }

    @Override
    public String getPlatform() {
        return PLATFORM_NAME;
    }

    @Override
    public String getPhoneId() {
        if (!StringUtils.isNullOrEmpty(cachedPhoneId)) {
            return cachedPhoneId;
        }

        final Optional<TelephonyManager> optionalTelephonyManager = getTelephonyManager();
        // A TelephonyManager and READ_PHONE_STATE are both required. Without them the cache is
        // returned as it is, which is null or empty at this point.
        if (optionalTelephonyManager.isPresent() && permissionChecker.isGranted(Manifest.permission.READ_PHONE_STATE)) {
            final int phoneType = optionalTelephonyManager.get().getPhoneType();
            LOG.debug("phoneType from Telephony manager {}", phoneType);

            // The slot subscription provider turns the phone type into the ordered list of id
            // types to try.
            cachedPhoneId = getIdFromPriorityOrder(phoneIdSelector.getSlotSubscriptions(phoneType));
        }

        return cachedPhoneId;
    }

    @Override
    public String getSubscriberId2() {
        final Optional<TelephonyManager> optionalTelephonyManager = getTelephonyManager();

        if (optionalTelephonyManager.isPresent() && permissionChecker.isGranted(Manifest.permission.READ_PHONE_STATE)) {
            return optionalTelephonyManager.get().getSubscriberId();
        }

        return EMPTY_VALUE;
    }

    @Override
    public String getAndroidId() {
        return android.provider.Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public boolean isEmulator() {
        return isEmulatorEnvironment();
    }

    @Override
    public boolean isAirplaneModeOn() {
        // A missing setting defaults to 0, read as off; any nonzero value means airplane mode is
        // on.
        return Settings.System.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    @Override
    public String getProcessorName() {
        return Build.CPU_ABI;
    }

    @Override
    public String getSerialNumber() {
        // The provider's serial is used only when READ_PHONE_STATE is granted and the value passes
        // isPresent. Otherwise the result is the "unavailable" constant, never null.
        String serialNumber = null;

        if (permissionChecker.isGranted(Manifest.permission.READ_PHONE_STATE)) {
            final Optional<String> serialNumberOptional = serialNumberProvider.getSerialNumber();
            if (serialNumberOptional.isPresent() &&
                    PhoneIdValidator.isPresent(serialNumberOptional.get())) {
                serialNumber = serialNumberOptional.get();
            }
        }

        if (serialNumber == null) {
            serialNumber = PhoneIdValidator.UNAVAILABLE_VALUE;
        }

        return serialNumber;
    }

    @Override
    public int getDefaultPhoneType() {
        return TelephonyManager.PHONE_TYPE_NONE;
    }

    protected String getFallbackId() {
        // A phone id that fails isPresent falls through to the MAC and Android ID chain.
        if (permissionChecker.isGranted(Manifest.permission.READ_PHONE_STATE)) {
            final String phoneId = getPhoneId();

            if (PhoneIdValidator.isPresent(phoneId)) {
                return phoneId;
            }
        }

        return getMacOrAndroidId2();
    }

    protected String getMacOrAndroidId2() {
        String deviceId = null;

        // With the MCMR toggle enabled, both MAC steps are skipped and the Android ID is the only
        // remaining source.
        if (!ToggleManager.isToggleEnabled(FEATURE_FLAG_MCMR)) {
            String macAddress;

            // The Wi-Fi MAC is lower-cased before the check. The Bluetooth MAC is passed as read,
            // and isUsableId lower-cases it only for its fake-id comparison.
            macAddress = macAddressProvider.getMacAddress().toLowerCase();
            if (PhoneIdValidator.isUsableId(macAddress)) {
                deviceId = macAddress;
                LOG.info("- wifiMacAddress = {}", deviceId);
            } else {
                macAddress = macAddressProvider.getBluetoothMacAddress();
                if (PhoneIdValidator.isUsableId(macAddress)) {
                    deviceId = macAddress;
                    LOG.info("- bluetoothMacAddress = {}", deviceId);
                }
            }
        }

        // The result is a usable MAC, a present Android ID or "", never null.
        if (deviceId == null) {
            String androidId = getAndroidId();
            if (PhoneIdValidator.isPresent(androidId)) {
                deviceId = androidId;
                LOG.info("DeviceId as androidId = {}", deviceId);
                return deviceId;
            } else {
                LOG.info("Unable to find deviceId");
                deviceId = EMPTY_VALUE;
            }

        }
        return deviceId;
    }

    protected Optional<TelephonyManager> getTelephonyManager() {
        return Optional.fromNullable((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
    }
}
