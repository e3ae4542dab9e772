/*
 * Two-valued flag that reinforce sets and resetReinforcement clears in DefaultPersistenceFeature.
 */
package agent.storage;

public enum ReinforcementState {
    FEATURE_REINFORCEMENT_NOT_REQUIRED,
    FEATURE_REINFORCEMENT_REQUIRED
}
