/*
 * Keeps a boolean detection flag in the AfwElmStorage preference store and reads an rc value from
 * the app store. checkDetection adds SAMSUNG_ELM as a dormant MDM through RcSettingsStore when rc
 * equals the ANDROID_MEDIA_PROJECTION name. enableIfMissing sets the flag when the file given by
 * FileLocation does not exist. MdmStartupHandler reads the flag and sets it to decide whether its
 * startup check runs.
 */
package app.galmerio;

import app.policy.DeviceModel2;

import com.google.inject.Inject;

import java.io.File;

import app.policy.DeviceModel;
import app.policy.RcApi;
import app.policy.RcSettingsStore;
import app.util2.FileLocation;
import app.util2.PreferenceEditor;
import app.util2.PreferenceStore;
import app.util2.ValueLookup;

/**
 * Keeps the ELM detection flag and reports Samsung ELM as a dormant MDM
 */
public class ElmDetectionChecker {

    private static final String ELM_STORAGE_NAME = "AfwElmStorage";
    private static final String DETECTION_ENABLED_KEY = "DetectionEnabled";
    private static final String APP_PREFERENCES_NAME = "app";
    private static final String RC_KEY = "rc";
    /**
     * Compared against the stored rc string, so renaming the RcApi constant changes which stored
     * values match.
     */
    private static final String RC_API_MEDIA_PROJECTION = RcApi.ANDROID_MEDIA_PROJECTION.name();

    private final FileLocation fileLocation;
    private final PreferenceStore elmPreferences;
    private final PreferenceStore appPreferences;
    private final RcSettingsStore rcSettingsStore;

    @Inject
    public ElmDetectionChecker(final FileLocation fileLocation, final ValueLookup keyValueStorageFactory,
                               final RcSettingsStore rcSettingsStore) {
        this.fileLocation = fileLocation;
        this.elmPreferences = keyValueStorageFactory.resolveDefault(ELM_STORAGE_NAME);
        this.appPreferences = keyValueStorageFactory.resolveDefault(APP_PREFERENCES_NAME);
        this.rcSettingsStore = rcSettingsStore;
    }

    private boolean isDetectionEnabledInternal() {
        // Defaults to false, so the flag reads as off until something writes it.
        return elmPreferences.getBoolean(DETECTION_ENABLED_KEY, false);
    }

    private boolean isElmFilePresent() {
        // A missing rc entry reads as null, and equals is called on the constant, so a null value
        // simply fails the match and nothing is reported.
        final String rcValue = appPreferences.getString(RC_KEY, null);
        return RC_API_MEDIA_PROJECTION.equals(rcValue);
    }

    private boolean isFileMissing() {
        final File file = fileLocation.getFile();

        return !file.exists();
    }

    private void reportSamsungElm() {
        rcSettingsStore.addDormantMdm(DeviceModel2.SAMSUNG_ELM);
    }

    /**
     * Reports Samsung ELM when the stored rc value is the media projection API.
     */
    public void checkDetection() {
        if (isElmFilePresent()) {
            reportSamsungElm();
        }
    }

    /**
     * Whether the ELM detection is enabled.
     */
    boolean isDetectionEnabled() {
        return isDetectionEnabledInternal();
    }

    /**
     * Enable detection if the file is not present.
     */
    public void enableIfMissing() {
        if (isFileMissing()) {
            setDetectionEnabled(true);
        }
    }

    void setDetectionEnabled(boolean enable) {
        // Overwrites any earlier value; disabling writes false rather than removing the key.
        this.elmPreferences.apply(
                new PreferenceEditor(false)
                        .putBoolean(DETECTION_ENABLED_KEY, enable));
    }
}
