package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Inject;
import com.samsung.android.knox.application.ApplicationPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Blocks the applications of a blacklist through the Knox application blacklist.
 */
public class SamsungMdmV3ApplicationBlackListManager implements ApplicationBlackListManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(SamsungMdmV3ApplicationBlackListManager.class);

    private final ApplicationPolicy applicationPolicy;

    @Inject
    public SamsungMdmV3ApplicationBlackListManager(final ApplicationPolicy applicationPolicy) {
        this.applicationPolicy = applicationPolicy;
    }

    @Override
    public void applyBlacklist(final ApplicationList blacklist) {
        for (String packageName : blacklist.getPackageNames()) {
            if (!applicationPolicy.addAppPackageNameToBlackList(packageName)) {
                LOGGER.warn("could not blacklist {}", packageName);
            }
        }
    }

    @Override
    public void removeBlacklist(final ApplicationList blacklist) {
        for (String packageName : blacklist.getPackageNames()) {
            if (!applicationPolicy.removeAppPackageNameFromBlackList(packageName)) {
                LOGGER.warn("could not remove {} from the blacklist", packageName);
            }
        }
    }

    @Override
    public void blockNewlyAddedBlacklistedApplication(final String packageName) throws ApplicationBlacklistManagerException {
        try {
            if (!applicationPolicy.addAppPackageNameToBlackList(packageName)) {
                LOGGER.warn("could not blacklist {}", packageName);
            }
        } catch (RuntimeException e) {
            throw new ApplicationBlacklistManagerException("Failed to block " + packageName, e);
        }
    }
}
