package app.agent;

import app.util2.KeyValueStore;

import net.quaritor.mobicontrol.sdcard.SdCardException;

/**
 * Absence is reported through null or empty results; only SD card failures are thrown.
 */
public interface SetupSource {

    /**
     * Searches external storage for the Android agent setup file.
     * @return the setup file path, or null or empty if not found
     */
    String findSetupPath() throws SdCardException;

    /**
     * The Android agent setup file reader.
     * @return found settings or empty key value store
     */
    KeyValueStore readSettings();
}
