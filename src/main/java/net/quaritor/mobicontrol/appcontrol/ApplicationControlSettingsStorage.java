/*
 * Persists the program control list in the agent settings storage under one section, as a mode
 * integer plus three indexed lists of package names, permissions and signatures. writeSettings
 * stores key/value pairs into that section. getApplicationList and getMode read the data back, and
 * cleanupSettings deletes the mode key and the whole section. Each list is stored as consecutive
 * indexed keys under a common key name, so readers stop at the first missing index.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.util2.ApplicationInfoAccessor;
import app.util2.KeyValueStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.settings.SectionPayload;
import app.settings.SettingsKey;
import app.settings.StorageValue;
import app.settings.SettingsStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Application control storage utility that keeps its configuration persistently in the agent storage.
 */

public class ApplicationControlSettingsStorage extends SectionPayload {
  private static final Logger LOGGER = LoggerFactory.getLogger(ApplicationControlSettingsStorage.class);
  static final String SECTION_PRC = "PRCList";
  static final String KEY_PRC_PERMISSION_HEAD = "PRCPerm";
  static final String KEY_PRC_SIGNATURE_HEAD = "PRCSign";
  public static final String CONTAINER_ID = "ContainerId";
  static final String KEY_PRC_PACKAGES_HEAD = "PRC";
  static final SettingsKey KEY_MODE = SettingsKey.of(SECTION_PRC, "Mode");

  private final ApplicationInfoAccessor applicationInfoAccessor;


  @Inject
  public ApplicationControlSettingsStorage(final SettingsStorage settingsStorage, final ApplicationInfoAccessor applicationInfoAccessor) {
    super(SECTION_PRC, settingsStorage);
    this.applicationInfoAccessor = applicationInfoAccessor;
  }


  /**
   * Reads the values stored at index 0, 1, 2 and so on until the first index with no string value.
   * A gap ends the list, so entries after it are never returned, and a list with nothing stored
   * yields an empty list.
   */
  private List<String> readStringList(final String sectionName, final String keyName) {
    final List<String> strings = new ArrayList<>();

    for (int index = 0; ; ++index) {
      final SettingsKey key = SettingsKey.of(sectionName, keyName, index);
      final Optional<String> optString = storage.getValue(key)
          .getString();

      if (!optString.isPresent()) {
        break;
      }
      strings.add(optString.get());
    }

    return strings;
  }

  /**
   * Deletes the stored mode and section unless a mode is already stored and differs from the
   * list's mode. Example: with no stored mode, cleanup runs. With a stored mode equal to the
   * list's mode, cleanup runs. With a stored mode that differs, the section is preserved.
   */
  public void cleanupSettings(final ApplicationList applicationList) {
    final Optional<ProgramControlMode> optPrevMode = getMode();
    boolean shouldCleanupSettings = !(optPrevMode.isPresent() && !applicationList.isSameMode(optPrevMode.get()));

    LOGGER.info("shouldCleanupSettings={}", shouldCleanupSettings);
    if (shouldCleanupSettings) {
      storage.deleteKey(KEY_MODE.withSuffix(""));
      storage.deleteSection(SettingsKey.of(SECTION_PRC).withSuffix(""
      )
          .format());
      LOGGER.warn("PRC section deleted!");
    } else {
      LOGGER.warn(">>>>> PRC section preserved (not cleaned)!");
    }
  }

  public ApplicationList getApplicationList() {
    final String sectionName = SettingsKey.of(SECTION_PRC)
        .withSuffix("")
        .format();
    final List<String> packageNames = readStringList(sectionName, KEY_PRC_PACKAGES_HEAD);

    // Drops the agent's own package name so it is not part of the controlled list; List.remove
    // drops only the first occurrence.
    packageNames.remove(applicationInfoAccessor.getPackageName());

    final List<String> permissions = readStringList(sectionName, KEY_PRC_PERMISSION_HEAD);
    final List<String> signatures = readStringList(sectionName, KEY_PRC_SIGNATURE_HEAD);

    // With no stored mode the list has none (isSameMode is false for every mode).
    return new ApplicationList(getMode(), packageNames, permissions, signatures);
  }

  /**
   * A missing mode value is read as 0 before conversion, so the result then depends on how fromInt
   * maps 0.
   */
  public Optional<ProgramControlMode> getMode() {
    final Optional<ProgramControlMode> programControlMode = ProgramControlMode.fromInt(storage.getValue(KEY_MODE.withSuffix(""
    ))
        .getInteger()
        .or(0));

    LOGGER.debug("- end - programControlMode: {}", programControlMode);
    return programControlMode;
  }

  /**
   * Stores each entry's toString form under its own key in the section. Keys that are not in the
   * map are not removed by this method.
   */
  public void writeSettings(final KeyValueStore settings) {
    for (Map.Entry<String, Object> entry : settings.getMap()
        .entrySet()) {
      final String key = entry.getKey();
      final String value = entry.getValue()
          .toString();
      final SettingsKey settingKey = SettingsKey.of(SettingsKey.of(SECTION_PRC)
          .withSuffix("")
          .format(), key);

      storage.setValue(settingKey, StorageValue.of(value));
    }
  }
}
