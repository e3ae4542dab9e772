/*
 * Holds the key strings that snapshot items write into a KeyValueStore; most are package-private,
 * so only this package uses them, while AGENT_FEATURES_KEY is public. If two registered items
 * return the same key, SnapshotItemRegistry throws, so every value in use must stay unique.
 */
package device.snapshot;

public final class SnapshotKeys {
    static final String MAC_KEY = "MAC";
    static final String BLUETOOTH_MAC_KEY = "BluetoothMac";
    static final String HARDWARE_SERIAL_KEY = "HardwareSerial";
    static final String SERIAL_NUMBER_KEY = "SerialNumber";
    /**
     * Key under which DeviceIdItem writes the device identifier.
     */
    static final String ID_KEY = "ID";
    static final String INFO_KEY = "Info";
    static final String PLATFORM_KEY = "Platform";
    static final String MODEL_KEY = "Model";
    static final String OEM_KEY = "OEM";
    static final String TIME_SYNC_ID_KEY = "TimeSyncID";
    static final String IMSI_NUMBER_KEY = "IMSINumber";
    static final String IMEI_KEY = "IMEI";
    static final String ESN_KEY = "ESN";
    static final String TIME_ZONE_KEY = "TimeZone";
    static final String DEVICE_DISPLAY_LANGUAGE_KEY = "DeviceDisplayLanguage";
    static final String DEVICE_LANGUAGE_COUNTRY_KEY = "DeviceLanguageAndCountryCode";
    static final String OEM_VERSION_KEY = "OEMVersion";
    static final String OS_VERSION_KEY = "OSVersion";
    static final String API_LEVEL_KEY = "ApiLevel";
    static final String MOBILE_SERIAL_NUMBER_KEY = "MobileSerialNumber";
    static final String MDM_PLUGIN_INSTALL_RECEIVED_KEY = "MdmPluginInstallReceived";
    static final String VPN_IP_KEY = "VPN_IP";
    static final String VPN_IPV6_KEY = "VPN_IPV6";

    public static final String AGENT_FEATURES_KEY = "AgentFeatures";
    static final String UUID_KEY = "UUID";
    static final String BUILD_VERSION_KEY = "BuildVersion";
    static final String SUPPORTED_APIS_KEY = "SupportedApis";
    static final String ACTIVE_MDM_IDS_KEY = "ActiveMdmIds";
    static final String RC_ID_KEY = "RcId";
    static final String SITE_NAME_KEY = "SiteName";
    static final String ENROLLMENT_ID_KEY = "EnrollmentID";
    static final String METHOD_KEY = "Method";
    /**
     * Key under which DeviceClassItem stores the device class.
     */
    static final String CLASS_KEY = "Class";
    /**
     * Key for OsTypeItem's integer OS type.
     */
    static final String OS_TYPE_KEY = "OSType";
    static final String DEVICE_NAME_KEY = "DeviceName";
    static final String SAFETY_NET_ATTESTATION_KEY = "SafetyNetAttestationResponse";
    /**
     * The same text that PlayIntegrityAttestationItem returns as its name.
     */
    static final String PLAY_INTEGRITY_ATTESTATION_KEY = "PlayIntegrityAttestationResponse";
    static final String TYPE_KEY = "Type";
    static final String DATA_KEY = "Data";
    static final String CUST_ID_KEY = "CustID";
    static final String ICCID_KEY = "ICCID";
    /**
     * Returned by PersonalizedDeviceNameItem.getName; it is separate from that item's device_name
     * settings key.
     */
    static final String PERSONALIZED_DEVICE_NAME_KEY = "PersonalizedDeviceName";
    static final String LOCKSCREEN_MESSAGE_KEY = "LockscreenMessage";
    /**
     * PhoneNumberItem writes here and stores an empty string when no value is available.
     */
    static final String PHONE_NUMBER_KEY = "PhoneNumber";
    static final String WIFI_MAC_KEY = "WifiMac";
    static final String IP_AND_IPTYPE_KEY = "IP_AND_IPTYPE";
    static final String IP_KEY = "IP";
    static final String IPV6_KEY = "IPV6";
    static final String IPTYPE_KEY = "IPTYPE";

    /**
     * Private constructor: the class only carries constants and cannot be instantiated from
     * outside.
     */
    private SnapshotKeys() {
    }
}
