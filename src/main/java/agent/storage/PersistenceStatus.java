/*
 * Names four persistence states, with the same constants in the same order as the private
 * InstanceStatus enum in PersistentInstanceManager.
 */
package agent.storage;

public enum PersistenceStatus {
    NEW_AGENT_INSTANCE,
    DATA_PERSISTENCE_REQUIRED,
    DATA_PERSISTENCE_DONE,
    DATA_MAINTENANCE_REQUIRED
}
