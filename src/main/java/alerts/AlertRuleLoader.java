package alerts;

import com.google.inject.Inject;

import app.alerts.AbstractConditionFactory;
import app.alerts.AlertCondition;
import app.alerts.AlertConditionFactoryImpl;
import app.alerts.AlertRule;

import app.schedule.IntervalSchedule;

import app.settings.SettingsSection;
import app.settings.SettingsStorage;

import app.util2.DateUtils2;
import app.util2.KeyValueStore;

import kotlin.collections.SetsKt;

import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AlertRuleLoader {

  private static final String SECTION = "States";
  private static final String STATE_PREFIX = "State";
  public static final Companion Companion = new Companion();

  private static final Logger LOG = LoggerFactory.getLogger(AlertRuleLoader.class);

  private final SettingsStorage settingsStorage;
  /**
   * Kotlin's setOf keeps argument order, so the default factory is asked before the custom-data
   * reader. The first non-null condition wins.
   */
  private final Set<AbstractConditionFactory> alertEventParsers;

  @Inject
  public AlertRuleLoader(
      SettingsStorage settingsStorage,
      AlertConditionFactoryImpl defaultAlertEventParser,
      CustomDataStateReader customDataAlertEventParser) {
    this.settingsStorage = settingsStorage;
    this.alertEventParsers = SetsKt.setOf(defaultAlertEventParser, customDataAlertEventParser);
  }

  private void addDefinitions(AlertRule alertRule, KeyValueStore definitions) {
    // Numbering starts at 1 and stops at the first missing IDn, so with ID1 and ID3 only ID1 is
    // read. A condition that no factory accepts is skipped without ending the scan.
    int idx = 1;
    while (definitions.getObject("ID" + idx) != null) {
      AlertCondition alertCondition = parseAlertRule(definitions, idx);
      if (alertCondition != null) {
        alertRule.addCondition(alertCondition);
      }
      idx++;
    }
  }

  private AlertCondition parseAlertRule(KeyValueStore definitions, int idx) {
    LOG.debug("alertDefinitions {} @idx {}", definitions, idx);
    String id = definitions.getString("ID" + String.valueOf(idx));

    for (AbstractConditionFactory alertParser : alertEventParsers) {
      AlertCondition alertCondition = alertParser.create(id, definitions, idx);

      if (alertCondition != null) {
        return alertCondition;
      }
    }

    // Reached only when every factory returned null for this index.
    LOG.error("Error reading alert data @idx:{} URL for id: {}", idx, id);

    return null;
  }

  public List<AlertRule> loadRules() {
    SettingsSection section = settingsStorage.getSection(SECTION);

    List<AlertRule> result = new ArrayList<>();
    Set<String> keys = section.keySet();

    List<String> stateKeys = new ArrayList<>();
    for (String key : keys) {
      // The match is case-sensitive, so a key such as "state1" is ignored.
      if (StringsKt.startsWith(key, STATE_PREFIX, false)) {
        stateKeys.add(key);
      }
    }

    for (String stateKey : stateKeys) {
      // An entry without a value is parsed as an empty string, giving an empty definition store.
      KeyValueStore definitions = new KeyValueStore(section.getEntry(stateKey).getValue().or(""));

      TriggerType triggerType =
          TriggerType.Companion.findByCode(definitions.findInt("TYPE"));
      if (triggerType != TriggerType.CUSTOM_EXPRESSION) {
        continue;
      }

      String id = definitions.getString("ID");
      if (id == null || id.length() == 0) {
        LOG.error("ID is missing: {}", definitions);
        continue;
      }

      Long interval = definitions.findLong("I");
      // Rejects a missing, zero or negative interval.
      if (interval == null || interval <= 0) {
        LOG.error("Interval is missing or invalid: {}", definitions);
        continue;
      }

      // The schedule id is the rule ID, it starts now, and Long.MAX_VALUE leaves it without a
      // practical end. The period is the interval in milliseconds, so I=30 gives 30000 ms.
      IntervalSchedule schedule =
          new IntervalSchedule(id, DateUtils2.getCurrentMillis(), Long.MAX_VALUE,
              interval * 1000L, true);

      String definition = definitions.getString("DEF");
      KeyValueStore defs = new KeyValueStore();
      if (definition == null || definition.length() == 0) {
        LOG.error("Definitions are missing: {}", definitions);
        continue;
      } else {
        defs.parse(definition);
      }

      // EXP may be absent; AlertRuleCondition then falls back to OR over the conditions.
      String expression = definitions.getString("EXP");

      AlertRule alertRule = new AlertRule(id, "", schedule, "", expression);
      // A rule can end up with no conditions here; AlertRuleScheduler skips such rules.
      addDefinitions(alertRule, defs);
      result.add(alertRule);
    }

    return result;
  }

  public static final class Companion {
    private Companion() {
    }
  }

}
