/*
 * Queries and sets uninstall blocking through the injected uninstallation blocker, with one guard.
 * A request to unblock Chrome is dropped when Chrome is installed as a system app, unless the
 * caller forces it. The guard asks the application manager for Chrome's info. A failed lookup
 * counts as not a system app.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AfwAppUninstallBlockManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(AfwAppUninstallBlockManager.class);

    private static final String CHROME_PACKAGE = "com.android.chrome";
    private final ApplicationUninstallationBlocker applicationUninstallationBlocker;
    private final ApplicationManager applicationManager;

    @Inject
    public AfwAppUninstallBlockManager(ApplicationUninstallationBlocker applicationUninstallationBlocker,
                                       ApplicationManager applicationManager) {
        this.applicationUninstallationBlocker = applicationUninstallationBlocker;
        this.applicationManager = applicationManager;
    }

    /**
     * Returns true only for an unblock request on Chrome when Chrome is a system app. A null info
     * or a ManagerGenericException leaves the result false, so the unblock proceeds.
     */
    private boolean shouldChromeUninstallRemainBlocked(String pkgName, boolean needsBlocking) {
        boolean shouldRemainBlocked = false;
        if (CHROME_PACKAGE.equals(pkgName) && !needsBlocking) {
            try {
                ApplicationInfo applicationInfo = applicationManager.getApplicationInfo(CHROME_PACKAGE);
                if(applicationInfo != null && applicationInfo.isSystemApp()) {
                    LOGGER.debug("Chrome is a system app and is needed for WebView");
                    shouldRemainBlocked = true;
                }
            } catch (ManagerGenericException e) {
                LOGGER.debug("Can't detect if Chrome is a system app", e);
            }
            if(!shouldRemainBlocked) {
                LOGGER.debug("Chrome is not a system app, continuing");
            }
        }

        return shouldRemainBlocked;
    }

    public boolean isUninstallBlocked(String pkgName) {
        return applicationUninstallationBlocker.isUninstallBlocked(pkgName);
    }

    public void setUninstallBlocked(String pkgName, boolean shouldBlock) {
        setUninstallBlocked(pkgName, shouldBlock, false);
    }

    /**
     * When alwaysApply is true, the Chrome guard is skipped. Example: pkgName com.android.chrome,
     * shouldBlock false, alwaysApply false, Chrome a system app. The guard returns true, the
     * method exits without calling the blocker, and Chrome stays blocked.
     */
    public void setUninstallBlocked(String pkgName, boolean shouldBlock, boolean alwaysApply) {
        if (!alwaysApply && shouldChromeUninstallRemainBlocked(pkgName, shouldBlock)) {
            return;
        }
        String messageForm = shouldBlock ? "blocked" : "non-blocked";
        LOGGER.debug("Setting app {} uninstallation to be {}", pkgName, messageForm);
        applicationUninstallationBlocker.setUninstallBlocked(pkgName, shouldBlock);
    }
}
