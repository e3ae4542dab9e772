/*
 * Guards on-reboot scripts against reboot loops with a per-script counter kept in the
 * "reboot_detection" preference store. A caller checks isRebootSafe, calls incrementRebootCounter
 * before running the script and calls resetRebootCounter after it. If the run never reaches the
 * reset, the stored count stays at 1 and the next isRebootSafe check for that script returns
 * false. Counters are keyed by the script name string, so distinct names never share a count.
 */
package zalrevan;

import com.google.inject.Inject;

import app.util2.PreferenceEditor;
import app.util2.PreferenceStore;
import app.util2.ValueLookup;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RebootDetector {
  public static final Companion Companion = new Companion();
  private static final Logger LOGGER = LoggerFactory.getLogger(RebootDetector.class);
  private static final String REBOOT_STORAGE_NAME = "reboot_detection";
  private static final int REBOOT_THRESHOLD = 1;
  private final ValueLookup deviceStorage;
  private final PreferenceStore storage;

  @Inject
  public RebootDetector(ValueLookup deviceStorageProvider) {
    deviceStorage = deviceStorageProvider;
    // The named store is fetched once here, and every read and write below goes through it.
    PreferenceStore rebootStorage = deviceStorageProvider.getStorage(REBOOT_STORAGE_NAME);
    storage = rebootStorage;
  }

  private final int readRebootCounter(String scriptFile) {
    // A script that has never been counted reads as 0, which isRebootSafe treats as safe.
    return storage.getInt(scriptFile, 0);
  }

  private final void writeRebootCounter(String scriptFile, int value) {
    PreferenceEditor preferenceEditor = new PreferenceEditor(false);
    storage.apply(preferenceEditor.putInt(scriptFile, value));
  }

  public final void incrementRebootCounter(String scriptFile) {
    int currentValue = readRebootCounter(scriptFile);
    int newValue = currentValue + 1;
    LOGGER.debug("incrementRebootCounter: scriptFile {}, currentValue {}, newValue {}", scriptFile, Integer.valueOf(currentValue), Integer.valueOf(newValue) );
    writeRebootCounter(scriptFile, newValue);
  }

  public final boolean isRebootSafe(String scriptFile) {
    int currentValue = storage.getInt(scriptFile, 0);
    LOGGER.debug("isRebootSafe: currentValue {}", Integer.valueOf(currentValue));
    // Safe only when the count is below 1, so a 1 left by an unfinished run makes this false.
    return currentValue < 1;
  }

  public final void resetRebootCounter(String scriptFile) {
    LOGGER.debug("Resetting reboot counter to 0");
    writeRebootCounter(scriptFile, 0);
  }

  public static final class Companion {
    private Companion() {
    }
  }
}
