package net.quaritor.mobicontrol.appcontrol;

/**
 * Failure is signalled only by throwing ManagerGenericException, since nothing is returned.
 */
public interface ClearAppCacheManager {
    /**
     * Clear certain app's cache.
     * @param packageName the name of package which should be cleared.
     * @throws ManagerGenericException exception thrown if something goes wrong while trying to clean the app cache
     */
    void clearAppCache(String packageName) throws ManagerGenericException;
}
