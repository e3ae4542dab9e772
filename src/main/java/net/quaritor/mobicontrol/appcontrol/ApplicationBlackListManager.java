package net.quaritor.mobicontrol.appcontrol;

/**
 * Blocks the applications of a blacklist.
 */
public interface ApplicationBlackListManager {

    void applyBlacklist(ApplicationList blacklist);

    void removeBlacklist(ApplicationList blacklist);

    void blockNewlyAddedBlacklistedApplication(String packageName) throws ApplicationBlacklistManagerException;
}
