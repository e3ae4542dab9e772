/*
 * Keeps the scanner's settings in a private SharedPreferences file, reached through one lazily
 * created shared instance. On first construction it moves the on-mount flag from an older
 * preferences file into the new one and turns on-install scanning on. Each getter reads one key
 * with its own default, and each setter writes one key with apply(). The account source JSON is
 * held only in memory and is never written to preferences.
 */
package com.lantavia.scanner;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * Class SettingsManager
 * This class manages the SDK settings.
 *
 **/

class SettingsManager
{
    private static final String OLD_BD_FILE_SETINGS = "LANTAVIA_SETTINGS";
    private static final String PREF_UPLOAD_STATUS = "UPLOAD_STATUS";
    private static final String PREF_SCAN_SDK_SETTINGS = "SCAN_SDK_SETTINGS";
    @SuppressWarnings("SpellCheckingInspection")
    private static final String PREF_ON_DOWNLOAD_STATUS = "ON_DOWNLOAD_STATUS";
    @SuppressWarnings("SpellCheckingInspection")
    private static final String PREF_ON_MOUNT_STATUS = "ON_MOUNT_STATUS";
    @SuppressWarnings("SpellCheckingInspection")
    private static final String PREF_ON_INSTALL_STATUS = "ON_INSTALL_STATUS";
    @SuppressWarnings("SpellCheckingInspection")
    private static final String PREF_SCAN_AT_BOOT_STATUS = "SCAN_AT_BOOT_STATUS";
    private static final String PREF_STORAGE_SCAN_STATUS = "STORAGE_SCAN_STATUS";
    private static final String PREF_STORAGE_PERMISSION_GRANTED = "STORAGE_PERMISSION_GRANTED";
    private static final String PREF_NUMBER_ON_PROGRESS_DISPLAY = "NUMBER_ON_PROGRESS_DISPLAY";
    private static final String PREF_LAST_SCAN_DURATION = "LAST_SCAN_DURATION";
    private static final String PREF_LAST_BOOT_TIMESTAMP = "LAST_BOOT_TIMESTAMP";
    @SuppressWarnings("RegExpInedibleCharacter")
    private static final String PREF_LAST_QUERY_SCANNER_TO_USE = "LAST_QUERY_SCANNER_TO_USE";
    private static final String PREF_MASTERKEY_VULNERABLE = "MASTERKEY_VULNERABLE";

    /**
     * Legacy key in the old file, stored as a string rather than a boolean.
     */
    private final static String OLD_PREF_ON_MOUNT_STATUS = "SCAN_SD_MOUNT_STATUS";

    /**
     * Shared instance, created only inside the synchronized getInstance.
     */
    private static SettingsManager mInstance = null;
    private Context mContext = null;
    private SharedPreferences mPrefs = null;

    /**
     * Kept in memory only, so it is null again after the process restarts.
     */
    private JSONObject accountSource = null;

    private SettingsManager(Context ctx) {
        // The application context is kept because the shared instance can outlive any Activity
        // passed in.
        mContext = ctx.getApplicationContext();
        mPrefs = mContext.getSharedPreferences(PREF_SCAN_SDK_SETTINGS, Context.MODE_PRIVATE);
        // Must run after mPrefs is assigned, because the migration writes through the Set methods
        // into mPrefs.
        SaveOldSettings();
    }

    private void SaveOldSettings() {
        SharedPreferences bdSettings = mContext.getSharedPreferences(OLD_BD_FILE_SETINGS, Context.MODE_PRIVATE);

        // The legacy key is removed at the end of this block, so migration happens at most once
        // per install.
        if (bdSettings != null && bdSettings.contains(OLD_PREF_ON_MOUNT_STATUS)) {
            String oldOnMount = bdSettings.getString(OLD_PREF_ON_MOUNT_STATUS, "");
            // Any stored value other than "OFF", including the empty default, enables on-mount
            // scanning; for example "ON" gives true.
            if (oldOnMount.equals("OFF")) {
                SetOnMountScanStatus(false);
            }
            else {
                SetOnMountScanStatus(true);
            }

            // On-install scanning is switched on whatever the old file held.
            SetOnInstallScanStatus(true);
            // Only the migrated key is removed; any other entries in the old file are left in
            // place.
            bdSettings.edit().remove(OLD_PREF_ON_MOUNT_STATUS).apply();
        }
    }

    /**
     * Synchronized so concurrent first callers share one instance; ctx is only used on the first
     * call and ignored afterwards.
     */
    synchronized static SettingsManager getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new SettingsManager(ctx);
        }
        return mInstance;
    }

    long GetLastBootTimestamp() {
        return mPrefs.getLong(PREF_LAST_BOOT_TIMESTAMP, 0);
    }

    int GetNumberOnProgressDisplay() {
        // Falls back to 5 when no value has been stored.
        return mPrefs.getInt(PREF_NUMBER_ON_PROGRESS_DISPLAY, 5);
    }

    boolean GetOnInstallScanStatus() {
        return mPrefs.getBoolean(PREF_ON_INSTALL_STATUS, false);
    }

    boolean GetOnMountScanStatus() {
        return mPrefs.getBoolean(PREF_ON_MOUNT_STATUS, false);
    }

    boolean GetScanAtBootStatus() {
        return mPrefs.getBoolean(PREF_SCAN_AT_BOOT_STATUS, false);
    }

    void SetOnInstallScanStatus(boolean status) {
        mPrefs.edit().putBoolean(PREF_ON_INSTALL_STATUS, status).apply();
    }

    void SetOnMountScanStatus(boolean status) {
        mPrefs.edit().putBoolean(PREF_ON_MOUNT_STATUS, status).apply();
    }

    void SetScanAtBootStatus(boolean status) {
        mPrefs.edit().putBoolean(PREF_SCAN_AT_BOOT_STATUS, status).apply();
    }

    JSONObject getAccountSource() {
        return accountSource;
    }

    long getLastQueryScannerToUseTimestamp() {
        return mPrefs.getLong(PREF_LAST_QUERY_SCANNER_TO_USE, 0);
    }

    long getLastScanDuration() {
        // A default of -1 means no scan duration has been recorded yet.
        return mPrefs.getLong(PREF_LAST_SCAN_DURATION, -1);
    }

    boolean getOnDownloadScanStatus() {
        return mPrefs.getBoolean(PREF_ON_DOWNLOAD_STATUS, false);
    }

    boolean getScanStorageStatus() {
        // Unlike the other boolean flags here, storage scanning defaults to enabled.
        return mPrefs.getBoolean(PREF_STORAGE_SCAN_STATUS, true);
    }

    boolean getStoragePermissionGranted() {
        return mPrefs.getBoolean(PREF_STORAGE_PERMISSION_GRANTED, false);
    }

    boolean getUploadStatus() {
        return mPrefs.getBoolean(PREF_UPLOAD_STATUS, false);
    }

    void setAccountSource(JSONObject sourceInfo) {
        // Stores the caller's object by reference, so later changes the caller makes to it are
        // seen here.
        accountSource = sourceInfo;
    }

    void setLastBootTimestamp(long timestamp) {
        mPrefs.edit().putLong(PREF_LAST_BOOT_TIMESTAMP, timestamp).apply();
    }

    void setLastQueryScannerToUseTimestamp(long timestamp) {
        mPrefs.edit().putLong(PREF_LAST_QUERY_SCANNER_TO_USE, timestamp).apply();
    }

    void setLastScanDuration(long duration) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a read right after this returns the new value.
        mPrefs.edit().putLong(PREF_LAST_SCAN_DURATION, duration).apply();
    }

    void setOnDownloadStatus(boolean status) {
        mPrefs.edit().putBoolean(PREF_ON_DOWNLOAD_STATUS, status).apply();
    }

    void setScanStorageStatus(boolean status) {
        mPrefs.edit().putBoolean(PREF_STORAGE_SCAN_STATUS, status).apply();
    }

    void setStoragePermissionGranted(boolean granted) {
        mPrefs.edit().putBoolean(PREF_STORAGE_PERMISSION_GRANTED, granted).apply();
    }

    void setUploadStatus(boolean upload) {
        mPrefs.edit().putBoolean(PREF_UPLOAD_STATUS, upload).apply();
    }

}
