/*
 * Turns an alert id into a condition fed by custom data. A subclass maps the id to an attached
 * value, and create then hands the base factory a supplier that fetches the matching entry through
 * the injected manager.
 */
package app.customdata;

import app.alerts.AbstractConditionFactory;
import app.alerts.AlertCondition;
import app.util2.KeyValueStore;

public abstract class AbstractCustomDataAlertParser extends AbstractConditionFactory {
    private final CustomDataManager customDataManager;

    public AbstractCustomDataAlertParser(CustomDataManager customDataManager) {
        super();
        this.customDataManager = customDataManager;
    }

    /**
     * The attached value goes in as the entry id and the alert id as the name.
     */
    private static final String getCustomDataValue(AbstractCustomDataAlertParser abstractCustomDataAlertParser, String name, String id) {
        return abstractCustomDataAlertParser.customDataManager.getEntry(id, name).getValue();
    }

    @Override
    public AlertCondition create(String alertId, KeyValueStore alertDefinitions, int idx) {
        if (alertId != null) {
            String alertIdAttached = resolveAlertValue(alertId);
            if ((alertIdAttached == null || alertIdAttached.length() == 0)) {
                return null;
            }
            // The lookup runs each time the supplier is called, not once here.
            return createCondition(alertDefinitions, idx,
                    () -> getCustomDataValue(this, alertId, alertIdAttached), alertId);
        }
        return null;
    }

    protected abstract String resolveAlertValue(String customDataNameAttached);
}
