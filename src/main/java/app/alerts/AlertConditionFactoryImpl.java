/*
 * Resolves a numeric alert item id to its injected AlertSource and hands condition building to the
 * base factory. The id text is passed on as the event id.
 */
package app.alerts;

import com.google.inject.Inject;

import app.alerts2.AlertSource;

import app.util2.KeyValueStore;

import kotlin.text.StringsKt;

import java.util.Map;

public final class AlertConditionFactoryImpl extends AbstractConditionFactory {
    private final Map<Integer, AlertSource> alertItemMap;

    @Inject
    public AlertConditionFactoryImpl(@AlertItemMap final Map<Integer, AlertSource> alertItemMap) {
        this.alertItemMap = alertItemMap;
    }

    @Override
    public AlertCondition create(String id, KeyValueStore alertDefinitions, int index) {
        // A null or non-numeric id such as "abc" returns null before the map lookup.
        Integer typeId = id != null ? StringsKt.toIntOrNull(id) : null;

        if (typeId == null) {
            return null;
        }

        AlertSource alertItem = alertItemMap.get(Integer.parseInt(id));

        // An id with no registered source yields null, so AlertManager goes on to try the next
        // factory in its set.
        if (alertItem != null) {
            return createCondition(alertDefinitions, index, alertItem, id);
        } else {
            return null;
        }
    }

    public final Map<Integer, AlertSource> getAlertItemMap() {
        return alertItemMap;
    }
}
