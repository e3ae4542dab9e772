/*
 * Reads custom data definitions from the "CustomData" settings section, where each key is a name
 * and each value a URI, and clears that section when an agent wipe message arrives. getEntries
 * parses every string value into a CustomDataItem, while getValues returns the raw strings
 * unparsed.
 */
package app.customdata;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.settings.SettingsSection;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

@Subscriber
public class CustomDataSource {

  public static final String SECTION_NAME = "CustomData";

  private static final Logger LOG = LoggerFactory.getLogger(CustomDataSource.class);

  private final SettingsStorage settingsStorage;

  @Inject
  public CustomDataSource(final SettingsStorage settingsStorage) {
    this.settingsStorage = settingsStorage;
  }

  @Subscriptions({@Subscription("net.quaritor.mobicontrol.agentWipe")})
  public void onAgentWipe() {
    LOG.debug("Deleting custom data section");
    settingsStorage.deleteSection(SECTION_NAME);
  }

  public List<CustomDataItem> getEntries() {
    final SettingsSection settingsSection = settingsStorage.getSection(SECTION_NAME);
    final Set<String> customDataNames = settingsSection.getKeys();

    final List<CustomDataItem> result = new ArrayList<>();

    // One bad entry does not stop the rest: a parse failure is logged and the loop moves on.
    for (final String customDataName : customDataNames) {
      final StorageValue storageValue = settingsSection.getEntry(customDataName);

      try {
        final Optional<String> customDataValue = storageValue.asString();
        // Entries whose asString result is absent are skipped without logging.
        if (customDataValue.isPresent()) {
          final CustomDataItem customDataItem = CustomDataUriParser.parse(customDataName, customDataValue.get());
          result.add(customDataItem);
          LOG.debug("- customDataConfig: {}",
                  customDataItem);
        }
      } catch (final CustomDataParseException e) {
        LOG.error("- failed!", e);
      }
    }
    return result;
  }

  public Map<String, String> getValues() {
    // Returns the section's string values keyed by name, with no parsing or validation.
    return settingsStorage.getSection(SECTION_NAME).getStringValues();
  }
}
