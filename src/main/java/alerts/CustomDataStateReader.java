/*
 * Supplies the custom-data condition factory used by AlertRuleLoader with values looked up in the
 * "States" settings section. The condition id is used as the settings key.
 */
package alerts;

import com.google.inject.Inject;

import app.customdata.AbstractCustomDataAlertParser;
import app.customdata.CustomDataManager;

import app.settings.SettingsSection;
import app.settings.SettingsStorage;

public final class CustomDataStateReader extends AbstractCustomDataAlertParser {
  private static final String SECTION = "States";
  public static final Companion Companion = new Companion();
  private final SettingsStorage settingsStorage;

  @Inject
  public CustomDataStateReader(CustomDataManager customDataManager, SettingsStorage settingsStorage) {
    super(customDataManager);
    this.settingsStorage = settingsStorage;
  }

  @Override
  protected String resolveAlertValue(String id) {
    SettingsSection section = settingsStorage.getSection(SECTION);
    // Returns null when the entry has no value.
    return section.getEntry(id).getValue().orNull();
  }

  public static final class Companion {
    private Companion() {
    }
  }
}
