/*
 * Catalog sync service that adds package suspension through DevicePolicyManager, using the admin
 * component. When an app is updated, its package is resumed if it is currently suspended. When the
 * Chrome entry is removed, Chrome is suspended before the parent handles the removal. The other
 * dependencies go straight to the parent constructor.
 */
package app.catalog;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.pm.PackageManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.appcontrol.ApplicationInstallationService;
import net.quaritor.mobicontrol.appcontrol.ApplicationManager;
import net.quaritor.mobicontrol.ui.appcatalog.AppCatalogCache;

import app.renrotra.RenroTraApplier;
import app.permission.AppPermissionApplier;
import app.snap.SnapAppControl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChromeSuspensionManager extends AppCatalogSyncService {

    private static final Logger LOGGER = LoggerFactory.getLogger(ChromeSuspensionManager.class);

    private static final String CHROME_PACKAGE = "com.android.chrome";

    private final DevicePolicyManager devicePolicyManager;
    private final ComponentName adminComponent;

    @Inject
    public ChromeSuspensionManager(AppCatalogSettings storage, ApplicationManager applicationManager,
                                   AppUninstallController configurator, AppCatalogCache appCatalogCache,
                                   AppListCallback callback, DevicePolicyManager devicePolicyManager,
                                   @Admin ComponentName adminComponent, AppCatalogService appCatalogService,
                                   ApplicationInstallationService applicationInstallationService, AppPermissionApplier appPermissionApplier,
                                   AppVersionChecker appVersionChecker, ScriptExecutionManager scriptExecutionManager,
                                   SnapAppControl snapAppControl, AfwAppCatalogTempFileCleaner cleaner,
                                   RenroTraApplier renroTraApplier) {
        super(storage, applicationManager, configurator, appCatalogCache, callback, appCatalogService,
                applicationInstallationService, appPermissionApplier, appVersionChecker, scriptExecutionManager, snapAppControl,
                cleaner, renroTraApplier);
        this.devicePolicyManager = devicePolicyManager;
        this.adminComponent = adminComponent;
    }

    @Override
    protected void onAppUpdated(AppCatalogEntry oldEntry, AppCatalogEntry newEntry) {
        // Parent update handling runs first, so resuming happens after it and is skipped if it
        // throws.
        super.onAppUpdated(oldEntry, newEntry);

        // The package name comes from the old entry; the new entry is only passed to the parent.
        String packageName = oldEntry.getAppTitle();
        try {
            // isPackageSuspended throws NameNotFoundException for a package that is not installed;
            // it is logged and the update is not reverted.
            if (devicePolicyManager.isPackageSuspended(adminComponent, packageName)) {
                LOGGER.debug("resuming app: {}", packageName);
                String[] packages = {packageName};
                devicePolicyManager.setPackagesSuspended(adminComponent, packages, false);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LOGGER.error("app not installed: {}", packageName, e);
        }
    }

    @Override
    protected void onAppRemoved(AppCatalogEntry entry) {
        // Only the Chrome entry triggers suspension, and it happens before super.onAppRemoved
        // runs.
        if (CHROME_PACKAGE.equals(entry.getAppTitle())) {
            LOGGER.debug("suspending chrome app");
            devicePolicyManager.setPackagesSuspended(adminComponent, new String[]{CHROME_PACKAGE}, true);
        }

        // The parent's removal handling runs for every entry, Chrome included.
        super.onAppRemoved(entry);
    }
}
