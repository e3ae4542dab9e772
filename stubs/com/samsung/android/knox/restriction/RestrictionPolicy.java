// Stand-in for the Samsung Knox SDK, which no registry serves: a device without the Knox service; what is set here is kept in memory and read back.
package com.samsung.android.knox.restriction;

import android.os.Bundle;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Every restriction starts allowed, as on a device where nothing was ever restricted. */
public class RestrictionPolicy {

    private final Map<String, Boolean> allowed = new ConcurrentHashMap<>();

    private boolean set(String key, boolean allow) {
        allowed.put(key, allow);
        return true;
    }

    private boolean get(String key) {
        Boolean value = allowed.get(key);
        return value == null || value;
    }

    public boolean setCellularData(boolean enable) {
        return set("cellularData", enable);
    }

    public boolean isCellularDataAllowed() {
        return get("cellularData");
    }

    public boolean allowAirplaneMode(boolean allow) {
        return set("airplaneMode", allow);
    }

    public boolean isAirplaneModeAllowed() {
        return get("airplaneMode");
    }

    public boolean allowAndroidBeam(boolean allow) {
        return set("androidBeam", allow);
    }

    public boolean isAndroidBeamAllowed() {
        return get("androidBeam");
    }

    public boolean allowAudioRecord(boolean allow) {
        return set("audioRecord", allow);
    }

    public boolean isAudioRecordAllowed() {
        return get("audioRecord");
    }

    public boolean allowBackgroundProcessLimit(boolean allow) {
        return set("backgroundProcessLimit", allow);
    }

    public boolean isBackgroundProcessLimitAllowed() {
        return get("backgroundProcessLimit");
    }

    public boolean allowBluetooth(boolean allow) {
        return set("bluetooth", allow);
    }

    public boolean isBluetoothEnabled(boolean showMessage) {
        return get("bluetooth");
    }

    public boolean allowClipboardShare(boolean allow) {
        return set("clipboardShare", allow);
    }

    public boolean isClipboardShareAllowed() {
        return get("clipboardShare");
    }

    public boolean allowFactoryReset(boolean allow) {
        return set("factoryReset", allow);
    }

    public boolean isFactoryResetAllowed() {
        return get("factoryReset");
    }

    public boolean allowFirmwareRecovery(boolean allow) {
        return set("firmwareRecovery", allow);
    }

    public boolean isFirmwareRecoveryAllowed(boolean showMessage) {
        return get("firmwareRecovery");
    }

    public boolean allowGoogleCrashReport(boolean allow) {
        return set("googleCrashReport", allow);
    }

    public boolean isGoogleCrashReportAllowed() {
        return get("googleCrashReport");
    }

    public boolean allowLockScreenView(int view, boolean allow) {
        return set("lockScreenView" + view, allow);
    }

    public boolean isLockScreenViewAllowed(int view) {
        return get("lockScreenView" + view);
    }

    public boolean allowOTAUpgrade(boolean allow) {
        return set("otaUpgrade", allow);
    }

    public boolean isOTAUpgradeAllowed() {
        return get("otaUpgrade");
    }

    public boolean allowPowerOff(boolean allow) {
        return set("powerOff", allow);
    }

    public boolean isPowerOffAllowed() {
        return get("powerOff");
    }

    public boolean allowSBeam(boolean allow) {
        return set("sBeam", allow);
    }

    public boolean isSBeamAllowed() {
        return get("sBeam");
    }

    public boolean allowSDCardWrite(boolean allow) {
        return set("sdCardWrite", allow);
    }

    public boolean isSDCardWriteAllowed() {
        return get("sdCardWrite");
    }

    public boolean allowSVoice(boolean allow) {
        return set("sVoice", allow);
    }

    public boolean isSVoiceAllowed() {
        return get("sVoice");
    }

    public boolean allowSettingsChanges(boolean allow) {
        return set("settingsChanges", allow);
    }

    public boolean isSettingsChangesAllowed(boolean showMessage) {
        return get("settingsChanges");
    }

    public boolean allowShareList(boolean allow) {
        return set("shareList", allow);
    }

    public boolean isShareListAllowed() {
        return get("shareList");
    }

    public boolean allowStatusBarExpansion(boolean allow) {
        return set("statusBarExpansion", allow);
    }

    public boolean isStatusBarExpansionAllowed() {
        return get("statusBarExpansion");
    }

    public boolean allowStopSystemApp(boolean allow) {
        return set("stopSystemApp", allow);
    }

    public boolean isStopSystemAppAllowed() {
        return get("stopSystemApp");
    }

    public boolean allowUsbHostStorage(boolean allow) {
        return set("usbHostStorage", allow);
    }

    public boolean isUsbHostStorageAllowed() {
        return get("usbHostStorage");
    }

    public boolean allowUserMobileDataLimit(boolean allow) {
        return set("userMobileDataLimit", allow);
    }

    public boolean isUserMobileDataLimitAllowed() {
        return get("userMobileDataLimit");
    }

    public boolean allowVideoRecord(boolean allow) {
        return set("videoRecord", allow);
    }

    public boolean isVideoRecordAllowed() {
        return get("videoRecord");
    }

    public boolean allowWallpaperChange(boolean allow) {
        return set("wallpaperChange", allow);
    }

    public boolean isWallpaperChangeAllowed() {
        return get("wallpaperChange");
    }

    public boolean allowWiFi(boolean allow) {
        return set("wifi", allow);
    }

    public boolean isWiFiEnabled(boolean showMessage) {
        return get("wifi");
    }

    public boolean allowWifiDirect(boolean allow) {
        return set("wifiDirect", allow);
    }

    public boolean isWifiDirectAllowed() {
        return get("wifiDirect");
    }

    public boolean setBackgroundData(boolean enable) {
        return set("backgroundData", enable);
    }

    public boolean isBackgroundDataEnabled() {
        return get("backgroundData");
    }

    public boolean setBackup(boolean enable) {
        return set("backup", enable);
    }

    public boolean isBackupAllowed(boolean showMessage) {
        return get("backup");
    }

    public boolean setCameraState(boolean enable) {
        return set("camera", enable);
    }

    public boolean isCameraEnabled(boolean showMessage) {
        return get("camera");
    }

    public boolean setClipboardEnabled(boolean enable) {
        return set("clipboard", enable);
    }

    public boolean isClipboardAllowed(boolean showMessage) {
        return get("clipboard");
    }

    public boolean setEnableNFC(boolean enable) {
        return set("nfc", enable);
    }

    public boolean isNFCEnabled() {
        return get("nfc");
    }

    public boolean setHomeKeyState(boolean enable) {
        return set("homeKey", enable);
    }

    public boolean isHomeKeyEnabled() {
        return get("homeKey");
    }

    public boolean setMicrophoneState(boolean enable) {
        return set("microphone", enable);
    }

    public boolean isMicrophoneEnabled(boolean showMessage) {
        return get("microphone");
    }

    public boolean setMockLocation(boolean enable) {
        return set("mockLocation", enable);
    }

    public boolean isMockLocationEnabled() {
        return get("mockLocation");
    }

    public boolean setAllowNonMarketApps(boolean allow) {
        return set("nonMarketApps", allow);
    }

    public boolean isNonMarketAppAllowed() {
        return get("nonMarketApps");
    }

    public boolean setScreenCapture(boolean enable) {
        return set("screenCapture", enable);
    }

    public boolean isScreenCaptureEnabled(boolean showMessage) {
        return get("screenCapture");
    }

    public boolean setSdCardState(boolean enable) {
        return set("sdCard", enable);
    }

    public boolean isSdCardEnabled() {
        return get("sdCard");
    }

    public boolean setUsbDebuggingEnabled(boolean enable) {
        return set("usbDebugging", enable);
    }

    public boolean isUsbDebuggingEnabled() {
        return get("usbDebugging");
    }

    public boolean setUsbMediaPlayerAvailability(boolean enable) {
        return set("usbMediaPlayer", enable);
    }

    public boolean isUsbMediaPlayerAvailable(boolean showMessage) {
        return get("usbMediaPlayer");
    }

    /** Tethering as a whole: sets the USB, Wi-Fi and Bluetooth kinds together. */
    public boolean setTethering(boolean enable) {
        set("usbTethering", enable);
        set("wifiTethering", enable);
        set("bluetoothTethering", enable);
        return set("tethering", enable);
    }
    public boolean isTetheringEnabled() {
        return get("tethering");
    }

    public boolean setUsbTethering(boolean enable) {
        return set("usbTethering", enable);
    }

    public boolean isUsbTetheringEnabled() {
        return get("usbTethering");
    }

    public boolean setWifiTethering(boolean enable) {
        return set("wifiTethering", enable);
    }

    public boolean isWifiTetheringEnabled() {
        return get("wifiTethering");
    }

    public boolean setBluetoothTethering(boolean enable) {
        return set("bluetoothTethering", enable);
    }

    public boolean isBluetoothTetheringEnabled() {
        return get("bluetoothTethering");
    }

    /** Firmware updates are the platform's; the stand-in accepts the version and keeps none. */
    public boolean setAllowedFOTAVersion(String version, Bundle extras) {
        return true;
    }
}
