/*
 * Contract for turning one numbered definition slot into an alert condition.
 */
package app.alerts;

import app.util2.KeyValueStore;

public interface AlertConditionFactory {
    AlertCondition create(String id, KeyValueStore alertDefinitions, int index);
}
