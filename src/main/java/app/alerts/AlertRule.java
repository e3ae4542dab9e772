package app.alerts;

import app.schedule.Schedule;

import app.util2.BooleanExpressionEvaluator;
import app.util2.Preconditions2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * Alert rule loaded from the stored alert definitions.
 */
public class AlertRule {
    private static final Logger logger = LoggerFactory.getLogger(AlertRule.class);

    private final String ruleId;
    private final String sequenceId;
    private final Schedule schedule;
    private final String action;
    private final String expression;

    private final List<AlertCondition> conditions;

    /**
     * @param ruleId
     *            the rule ID, prefixed with R.
     * @param sequenceId
     *            - the sequence number.
     * @param schedule
     *            - the schedule.
     * @param action
     *            - the action
     * @param expression - logical expression over the condition ids
     */
    public AlertRule(String ruleId, String sequenceId, Schedule schedule, String action, String expression) {
        this.ruleId = ruleId;
        this.sequenceId = sequenceId;
        this.schedule = schedule;
        this.action = action;
        this.expression = expression;
        conditions = new ArrayList<>();
    }

    public void addCondition(AlertCondition condition) {
        Preconditions2.checkNotNull(condition);
        conditions.add(condition);
    }

    /*
     * @return the list of rule conditions.
     */
    public List<AlertCondition> getConditions() {
        return conditions;
    }

    public String getExpression() {
        return expression;
    }

    /*
     * @return the ID prefixed with R.
     */
    public String getRuleId() {
        return ruleId;
    }

    /**
     * Drops the leading prefix character, for example "R12" gives "12". An empty ruleId throws.
     */
    public String getNumericId() {
        return ruleId.substring(1);
    }

    /*
     * @return the schedule of this alert.
     */
    public Schedule getSchedule() {
        return schedule;
    }

    public String getAction() {
        return this.action;
    }

    public String getSequenceId() {
        return sequenceId;
    }

    /**
     * A null expression counts as valid. Otherwise every condition id is given the value true and
     * the expression is evaluated once. Only a parse or evaluation exception makes the rule
     * invalid.
     */
    public boolean isValid() {
        if (expression != null) {
            Map<String, Boolean> operandsMap = new HashMap<>(conditions.size());

            for (AlertCondition condition : conditions) {
                // Conditions with the same id collapse into one operand.
                operandsMap.put(condition.getId(), true);
            }

            try {
                BooleanExpressionEvaluator.evaluate(expression, operandsMap);
            } catch (IllegalArgumentException | IllegalStateException ex) {
                logger.error("failed to parse logical expression '{}' with operands '{}'", expression, operandsMap.keySet(), ex);
                return false;
            }
        }
        return true;
    }
}
