package net.quaritor.mobicontrol.appcontrol;

import java.util.Collection;

/**
 * Blocks every application that a whitelist does not name.
 */
public interface ApplicationWhitelistManager {

    void applyWhitelist(ApplicationList whitelist) throws ApplicationWhitelistManagerException;

    void removeWhitelist() throws ApplicationWhitelistManagerException;

    void blockNewlyAddedNotWhitelistedApplications(String packageName) throws ApplicationWhitelistManagerException;

    /**
     * @return the applications that could not be unblocked
     */
    Collection<String> unblockApplications(Collection<String> packageNames);
}
