/*
 * Reads the MaximumTimeOff value of the WorkProfileCompliance section from settings storage, for
 * use by WorkProfileComplianceFeature.
 */
package workprofile;

import javax.inject.Inject;

import app.settings.SectionPayload;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;

class MaximumTimeOffSetting extends SectionPayload {
  private static final SettingsKey maximumTimeOffKey =
      SettingsKey.of("WorkProfileCompliance", "MaximumTimeOff");

  @Inject
  MaximumTimeOffSetting(SettingsStorage settingsStorage) {
    super("WorkProfileCompliance", settingsStorage);
  }

  long getMaximumTimeOff() {
    // Falls back to 0 when no long value is stored; WorkProfileComplianceFeature reads the number
    // as seconds.
    return storage.getSetting(maximumTimeOffKey).asLong().or(0L);
  }
}
