/*
 * Reads alert rules from the "Alert" settings section and turns each rule entry into an AlertRule
 * with its schedule, action, expression and conditions. loadRules caches the section in catalog,
 * and getDefinitions and loadDefinition then read it, so loadRules must run before either.
 * Conditions are built by asking each injected AlertConditionFactory in turn until one returns a
 * result. serialize reloads the rules from storage on every call and reports only rule and
 * sequence ids.
 */
package app.alerts;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.collection.ScheduleSettingsStore;

import app.settings.SettingsSection;
import app.settings.SettingsStorage;

import app.util2.KeyValueStore;
import app.util2.ParseUtils;
import app.util2.Preconditions2;

import app.schedule.Schedule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlertManager {
    public static final String ALERT_TYPE = "Alert";

    public static final String RULE_PREFIX = "R";
    public static final String ITEM_PREFIX = "I";

	private static final Logger logger = LoggerFactory.getLogger(AlertManager.class);

	private final SettingsStorage storage;
	private final ScheduleSettingsStore scheduleFactory;
    private final Set<AlertConditionFactory> parsers;

    /**
     * Set by loadRules and null until then.
     */
    private SettingsSection catalog;

    @Inject
    public AlertManager(SettingsStorage storage, ScheduleSettingsStore scheduleFactory, Set<AlertConditionFactory> parsers) {
        this.storage = storage;
        this.scheduleFactory = scheduleFactory;
        this.parsers = parsers;
    }

    private static String getDefinitionId(KeyValueStore alertDefinitions, int index) {
        return alertDefinitions.getString("ID" + index);
    }

    /**
     * A key with no value gives an empty store rather than null.
     */
    private KeyValueStore loadDefinition(String key) {
        String definition = catalog.getEntry(key).getOptionalValue().or("");
        return new KeyValueStore(definition);
    }

	private static String getAction(KeyValueStore alertDefinitions) {
        String action = alertDefinitions.getString("ACT");

        if (action != null) {
            try {
                // Only the last |-separated part is kept, so "a|b|c" gives "c". A bare "|" splits
                // into no parts, the index becomes -1, and the catch returns an empty string.
                String[] actionDefs = action.split("\\|");
                return actionDefs[actionDefs.length - 1];
            } catch (Exception e) {
                logger.warn("Exception: ", e);
            }
            return "";
        } else
            return "";
    }

    private AlertCondition parseCondition(KeyValueStore alertDefinitions, int index) {
        Preconditions2.checkNotNullWithMessage(alertDefinitions, "alertDefinitions should not be null");
        Preconditions2.checkArgument(index >= 0, "index must be non-negative!");

        logger.debug("alertDefinitions {} @idx {}", alertDefinitions, index);

        String id = getDefinitionId(alertDefinitions, index);

        // Factories are tried in the set's iteration order and the first non-null result wins. A
        // null id is passed through, and each factory decides what to do with it.
        for(AlertConditionFactory factory: parsers) {
            AlertCondition condition = factory.create(id, alertDefinitions, index);
            if (condition != null) {
                return condition;
            }
        }

        // Reached when no factory recognises the id; the caller skips this slot.
        logger.error("Error reading alert data @idx:{} URL for id: {}", index, id);
        return null;
    }

    public void clear() {
        storage.removeSection(ALERT_TYPE);

    }

    public Map<String, String> getDefinitions() {
        return catalog.getStringValues();
    }

    public List<AlertRule> loadRules() {
        // getDefinitions relies on catalog being refreshed here.
        catalog = storage.getSection(ALERT_TYPE);

        List<AlertRule> rules = new ArrayList<>();

        for (String key : catalog.getKeys()) {
            // Only keys starting with R are rules; other entries in the section are ignored.
            if (!key.startsWith(RULE_PREFIX)) {
                continue;
            }

            KeyValueStore definition = loadDefinition(key);

            final String sequenceId = definition.getString("SEQ");
            final String sIndex = definition.getString("AS");
            final Optional<Integer> iIndex = ParseUtils.parseInt(sIndex);

            // The rule number follows the prefix, so key "R12" gives 12. Together with the AS
            // value it selects the stored schedule, and if either fails to parse, no schedule is
            // loaded.
            final Optional<Integer> iKey = ParseUtils.parseInt(key.substring(1));
            final Optional<Schedule> schedule = iIndex.isPresent() && iKey.isPresent()
                    ? Optional.fromNullable(scheduleFactory.load(String.valueOf(iIndex.get()), iKey.get(), 0, ALERT_TYPE))
                    : Optional.<Schedule>absent();

            // A rule without a loadable schedule is logged and left out of the result.
            if (schedule.isPresent()) {
                String actions = getAction(definition);
                String rawTemplates = definition.getString("DEF");
                KeyValueStore templatesData = new KeyValueStore();
                // A missing DEF still yields a rule, but with an empty condition store and
                // therefore no conditions.
                if (rawTemplates == null) {
                    logger.error("Server send empty definitions, key[{}]", key);
                } else {
                    templatesData.parse(rawTemplates);
                }

                final String expression = definition.getString("EXP");

                AlertRule rule = new AlertRule(key, sequenceId, schedule.get(), actions, expression);

                // Slots are read from ID1 upward and reading stops at the first absent id. With
                // ID1, ID2 and ID4 present, ID4 is never read. A slot that no factory can parse is
                // skipped without ending the loop.
                for (int index = 1; ; ++index) {
                    if (templatesData.getObject("ID" + index) != null) {
                        AlertCondition condition = parseCondition(templatesData, index);

                        if (condition == null) {
                            continue;
                        }
                        rule.addCondition(condition);
                    } else {
                        break;
                    }
                }

                rules.add(rule);
            } else {
                logger.error("Schedule is null key[{}], sequenceId[{}], scheduleIndex[{}]", key, sequenceId, sIndex);
            }
        }
        return rules;
    }

    /**
     * Calls loadRules, so as a side effect it rereads storage and replaces catalog.
     */
    public String serialize() {
        // serialize as ruleId -> sequenceId
        KeyValueStore ruleIds = new KeyValueStore();
        for (AlertRule rule : loadRules())
            ruleIds.putString(rule.getRuleId(), rule.getSequenceId());

        return ruleIds.toColonString();
    }
}
