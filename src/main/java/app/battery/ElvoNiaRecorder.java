/*
 * Records in settings storage whether disabling doze mode has been started, so isRecorded can
 * report that state later.
 */
package app.battery;

import com.google.inject.Inject;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps one boolean flag under section ElvoNiaRecording, key DisableElvoNia, in settings
 * storage.
 */
public final class ElvoNiaRecorder {
    public static final Companion COMPANION = new Companion();
    private static final String SECTION_NAME = "ElvoNiaRecording";
    private static final String KEY_NAME = "DisableElvoNia";
    private static final Logger LOG = LoggerFactory.getLogger(ElvoNiaRecorder.class);
    private static final SettingsKey SETTING_KEY = SettingsKey.forSectionAndKey(SECTION_NAME, KEY_NAME);

    private final SettingsStorage settings;

    @Inject
    public ElvoNiaRecorder(SettingsStorage settingsStorage) {
        this.settings = settingsStorage;
    }

    public final boolean isRecorded() {
        // When the stored value yields no boolean, false is returned, so before the first
        // recordStart the flag reads as off.
        return this.settings.get(SETTING_KEY).asBoolean().or(false);
    }

    public final void recordStart() {
        // Overwrites any earlier value. recordStop writes false under the same key and does not
        // remove it.
        this.settings.set(SETTING_KEY, StorageValue.of(true));
        LOG.debug("recorded start of disable doze mode");
    }

    public final void recordStop() {
        this.settings.set(SETTING_KEY, StorageValue.of(false));
        LOG.debug("recorded stop of disable doze mode");
    }

    /**
     * Holder with a private constructor and no members; COMPANION is the instance created in this
     * class.
     */
    public static final class Companion {
        private Companion() {
        }
    }
}
