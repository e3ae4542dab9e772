/*
 * Contract for checking and applying data persistence and for managing a reinforcement flag.
 */
package agent.storage;

public interface PersistenceFeature {

    void resetReinforcement();

    boolean needsReinforcement();

    void reinforce();

    boolean needsPersistence();
}
