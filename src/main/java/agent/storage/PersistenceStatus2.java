/*
 * Scan outcomes; DATA_MAINTENANCE_REQUIRED ends a scan, while any other value can be overwritten
 * by later lines.
 */
package agent.storage;

public enum PersistenceStatus2{

    NEW_AGENT_INSTANCE(),

    DATA_PERSISTENCE_REQUIRED(),

    DATA_PERSISTENCE_DONE(),

    DATA_MAINTENANCE_REQUIRED(),
}
