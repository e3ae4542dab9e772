/*
 * Uninstall controller that keeps the uninstall block on the Chrome package. unblockUninstall only
 * logs for that name and passes every other package to the parent, while all other behavior is
 * inherited.
 */
package app.catalog;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.AfwAppUninstallBlockManager;

import app.settings.SettingsStorage;

import appconfig.AppConfigObserver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChromeProtectedAppUninstaller extends AppUninstallController {

    private static final Logger LOGGER = LoggerFactory.getLogger(ChromeProtectedAppUninstaller.class);

    private static final String CHROME_PACKAGE = "com.android.chrome";

    @Inject
    public ChromeProtectedAppUninstaller(AfwAppUninstallBlockManager afwAppUninstallBlockManager, SettingsStorage settingsStorage, AppConfigObserver appConfigObserver) {
        super(afwAppUninstallBlockManager, settingsStorage, appConfigObserver);
    }

    @Override
    public void unblockUninstall(String packageName) {
        // Calling equals on the constant lets a null package name fall through to the parent.
        if (CHROME_PACKAGE.equals(packageName)) {
            LOGGER.debug("chrome cannot be uninstalled for Oreo, ignoring");
        } else {
            super.unblockUninstall(packageName);
        }
    }

}
