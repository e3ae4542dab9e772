/*
 * Builds AlertCondition objects from one numbered slot of a parsed definition store, for
 * subclasses that supply the alert source and event id. createCondition reads the slot's operator
 * and value through the two private readers. It returns null unless both are present, so callers
 * must treat null as a skipped slot.
 */
package app.alerts;

import app.alerts2.AlertSource;

import app.util2.KeyValueStore;

import kotlin.text.StringsKt;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractConditionFactory implements AlertConditionFactory {
    private static final Logger logger = LoggerFactory.getLogger(AbstractConditionFactory.class);


    private String getValue(KeyValueStore alertDefinitions, int index) {
        return alertDefinitions.getString("VAL" + index);
    }

    private Integer getOperator(KeyValueStore alertDefinitions, int index) {
        String sOperator = alertDefinitions.getString("OPR" + index);

        // The operator code must parse as an integer. A missing key and non-numeric text such as
        // "abc" both yield null here and reach the error log below.
        Integer opt = sOperator != null ? StringsKt.toIntOrNull(sOperator) : null;

        if (opt != null) {
            return opt;
        } else {
            logger.error("value should not be null alertDefinitions[{}]", alertDefinitions.serialize());
            return null;
        }
    }

    /**
     * For index 2 this reads OPR2 and VAL2 and names the condition "ID2". That is the name a
     * rule's logical expression uses for this condition.
     */
    protected final AlertCondition createCondition(KeyValueStore alertDefinitions, int index, AlertSource alertItem, String eventId) {
        Integer operator = getOperator(alertDefinitions, index);
        String value = getValue(alertDefinitions, index);


        // If either part is missing, the whole slot is unusable and no partial condition is built.
        if(operator != null && value != null) {
            return new AlertCondition(alertItem, operator, value
                , eventId, "ID"+index);
        } else {
            return null;
        }
    }
}
