/*
 * Reads the States settings section, keeps every key that contains "State", parses each value as a
 * KeyValueStore entry and turns the usable SCRIPT entries into ScriptStateDefinition objects, each
 * with an interval schedule starting now. Entries of other trigger types are dropped without
 * logging, while SCRIPT entries lacking an id, a positive interval or a script name are logged as
 * errors and skipped. The result follows the iteration order of the section's key set.
 */
package alerts;

import app.schedule.IntervalSchedule;
import app.settings.SettingsSection;
import app.settings.SettingsStorage;
import app.util2.DateUtils2;
import app.util2.KeyValueStore;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads script-based state definitions from settings storage.
 * Each SCRIPT trigger entry is mapped to a {@link ScriptStateDefinition}.
 */
public final class ScriptStateRepository {

  private static final Logger logger = LoggerFactory.getLogger(ScriptStateRepository.class);

  private static final String STATES_SECTION = "States";
  private static final String STATE_PREFIX = "State";
  /**
   * Multiplier from the "I" value in seconds to the schedule period in milliseconds, e.g. I=30
   * gives 30 * 1000 = 30000 ms.
   */
  private static final long INTERVAL_MS = 1000L;

  private final SettingsStorage settingsStorage;

  @Inject
  public ScriptStateRepository(final SettingsStorage settingsStorage) {
    this.settingsStorage = settingsStorage;
  }

  /**
   * Loads all SCRIPT-type state definitions from settings.
   *
   * @return list of valid script state definitions
   */
  public List<ScriptStateDefinition> loadDefinitions() {
    SettingsSection section = settingsStorage.getSection(STATES_SECTION);
    Set<String> keys = section.getKeys();

    List<String> stateKeys = new ArrayList<>();
    for (String key : keys) {
      // This is a substring test, not a prefix test, so keys such as "State1" and "MyState2" both
      // qualify.
      if (key.contains(STATE_PREFIX)) {
        stateKeys.add(key);
      }
    }

    List<ScriptStateDefinition> definitions = new ArrayList<>();
    for (String key : stateKeys) {
      String value = section.getEntry(key).asOptional().or("");
      KeyValueStore entry = new KeyValueStore(value);
      ScriptStateDefinition definition = parseDefinition(entry);
      if (definition != null) {
        definitions.add(definition);
      }
    }

    return definitions;
  }

  private ScriptStateDefinition parseDefinition(final KeyValueStore entry) {
    String stateId = entry.getString("ID");

    // fromCode yields null for a missing or unknown code, and null never equals SCRIPT, so such
    // entries fall out at the type check below.
    Integer type = entry.findInt("TYPE");
    TriggerType triggerType = TriggerType.fromCode(type);
    // The type is checked before the id so that geofence, out-of-contact and other non-script
    // entries are skipped quietly instead of producing error logs.
    if (triggerType != TriggerType.SCRIPT) {
      return null;
    }

    if (stateId == null || stateId.isEmpty()) {
      logger.error("ID is missing. [{}]", entry);
      return null;
    }

    Long intervalSecs = entry.findLong("I");
    // Zero and negative intervals are rejected along with a missing value.
    if (intervalSecs == null || intervalSecs <= 0) {
      logger.error("interval is missing or invalid. [{}]", entry);
      return null;
    }

    logger.debug("script state definition: {}", entry);

    String scriptName = entry.getString("SCRIPT");
    if (scriptName == null || scriptName.isEmpty()) {
      logger.error("SCRIPT file path is null. [{}]", entry);
      return null;
    }

    // The schedule id is the state id, which ScriptStatesScheduler later records and uses to
    // remove the schedule; the end of Long.MAX_VALUE leaves the repeats without a practical end.
    IntervalSchedule schedule = new IntervalSchedule(
      stateId,
      DateUtils2.getCurrentMillis(),
      Long.MAX_VALUE,
      intervalSecs * INTERVAL_MS,
      true
    );

    return new ScriptStateDefinition(
      stateId,
      schedule,
      scriptName
    );
  }
}
