package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Inject;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Blocks the applications of a blacklist through the application control manager.
 */
public class DefaultApplicationBlackListManager implements ApplicationBlackListManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultApplicationBlackListManager.class);

    private final ApplicationControlManager applicationControlManager;

    @Inject
    public DefaultApplicationBlackListManager(final ApplicationControlManager applicationControlManager) {
        this.applicationControlManager = applicationControlManager;
    }

    @Override
    public void applyBlacklist(final ApplicationList blacklist) {
        final Collection<String> failed = applicationControlManager.disableMultiApplications(blacklist.getPackageNames());
        if (!failed.isEmpty()) {
            LOGGER.warn("could not block: {}", failed);
        }
    }

    @Override
    public void removeBlacklist(final ApplicationList blacklist) {
        final Collection<String> failed = applicationControlManager.enableMultiApplications(blacklist.getPackageNames());
        if (!failed.isEmpty()) {
            LOGGER.warn("could not unblock: {}", failed);
        }
    }

    @Override
    public void blockNewlyAddedBlacklistedApplication(final String packageName) throws ApplicationBlacklistManagerException {
        try {
            applicationControlManager.disableApplicationLaunch(packageName);
        } catch (ApplicationControlManagerException e) {
            throw new ApplicationBlacklistManagerException("Failed to block " + packageName, e);
        }
    }
}
