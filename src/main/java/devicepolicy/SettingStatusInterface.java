/*
 * Declares the Settings.Secure key names, broadcast extras and NFC state codes shared with
 * SettingStatusManager, plus one read and one write method that each take one of those key names.
 */
package devicepolicy;

public abstract interface SettingStatusInterface
{
	public static final String SD_MOUNT_EXTRA = "sdmount";
	public static final String SD_UNMOUNT_EXTRA = "sdunmount";
	public static final String USB_MEMORY_MOUNT_EXTRA = "usbmemorymount";
	public static final String USB_MEMORY_UNMOUNT_EXTRA = "usbmemoryunmount";
	/**
	 * Keys come in three families: mdm-prefixed keys, plain device keys and -setting keys. The
	 * manager stores each as 0 or 1 in Settings.Secure under the same string, except ADB_KEY,
	 * which it maps to the platform's adb_enabled.
	 */
	public static final String MDM_ADB_KEY = "mdmadb_on";
	public static final String MDM_WIFI_KEY = "mdmwifi_on";
	public static final String MDM_NFC_KEY = "mdmnfc_on";
	public static final String MDM_SD_KEY = "mdmsd_on";
	public static final String MDM_USB_MEMORY_KEY = "mdmusbmemory_on";
	public static final String MDM_SCREENSHOT_KEY = "mdmscreenshot_on";
	public static final String ADB_KEY = "adb_on";
	public static final String WIFI_KEY = "wifi_on";
	public static final String NFC_KEY = "nfc_on";
	public static final String SD_KEY = "sd_on";
	public static final String USB_MEMORY_KEY = "usbmemory_on";
	public static final String SCREENSHOT_KEY = "screenshot_on";
	public static final String ADB_SETTING_KEY = "adbsetting_on";
	public static final String WIFI_SETTING_KEY = "wifisetting_on";
	public static final String NFC_SETTING_KEY = "nfcsetting_on";
	public static final String SD_SETTING_KEY = "sdsetting_on";
	public static final String USB_MEMORY_SETTING_KEY = "usbmemorysetting_on";
	public static final String SCREENSHOT_SETTING_KEY = "screenshotsetting_on";
	/**
	 * These two strings equal Android's NfcAdapter adapter-state broadcast action and extra. The
	 * four codes below match its STATE_OFF through STATE_TURNING_OFF values.
	 */
	public static final String NFC_ADAPTER_STATE_ACTION = "android.nfc.action.ADAPTER_STATE_CHANGED";
	public static final String NFC_ADAPTER_STATE_EXTRA = "android.nfc.extra.ADAPTER_STATE";
	public static final int NFC_STATE_OFF = 1;
	public static final int NFC_STATE_TURNING_ON = 2;
	public static final int NFC_STATE_ON = 3;
	public static final int NFC_STATE_TURNING_OFF = 4;
	public static final String STATE_CHANGE_ACTION = "jp.casio.vx.framework.settings.SettingsInterface.action_state_change";
	public static final String STATE_CHANGE_EXTRA = "extra_state_change";
	
	/**
	 * In the manager, an unknown, null or empty key makes this return false.
	 */
	public abstract boolean getStatus2(String key);

	public abstract boolean putStatus2(String key, boolean status);
}
