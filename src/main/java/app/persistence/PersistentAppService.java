package app.persistence;

import java.util.List;

/**
 * Used to add lists in the application persistence manager
 */
public interface PersistentAppService {

    /**
     * Implementations report platform failures as PersistentAppException rather than letting
     * unchecked exceptions escape.
     */
    List<String> getPersistentApps() throws PersistentAppException;

    void addPersistentApps(List<String> persistentApps) throws PersistentAppException;

    void removePersistentApps(List<String> persistentApps) throws PersistentAppException;
}
