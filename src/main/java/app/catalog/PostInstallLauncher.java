/*
 * Extends the catalog sync so that, after the base handling of an installed entry, apps flagged
 * for auto launch are started through their launch intent. The package manager looks up that
 * intent using the entry's app title as the package name.
 */
package app.catalog;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.inject.Inject;

import java.util.concurrent.ExecutorService;

import app.agent.EnrollmentManager;
import app.messagebus.Subscriber;

import net.quaritor.mobicontrol.appcontrol.ApplicationManager;
import net.quaritor.mobicontrol.ui.appcatalog.AppCatalogCache;
import net.quaritor.mobicontrol.ui.appcatalog.CatalogSyncManager;

@Subscriber
public final class PostInstallLauncher extends AppCatalogSync {
    private final Context context;
    private final PackageManager packageManager;

    @Inject
    public PostInstallLauncher(Context context, EnrollmentManager agentManager, ApplicationManager applicationManager, AppCatalogSettings storage, AppCatalogScheduleStorage pollingScheduleStorage, AppCatalogCache appCatalogCache, AppCatalogParser jsonProcessor, ExecutorService executors, PackageManager packageManager, AppUninstallController appCatalogConfigurator, CatalogSyncManager appCatalogSyncManager) {
        // Every other dependency goes to the base sync unchanged; only the context and package
        // manager are kept here.
        super(agentManager, applicationManager, storage, pollingScheduleStorage, appCatalogCache, jsonProcessor, executors, appCatalogConfigurator, appCatalogSyncManager);
        this.context = context;
        this.packageManager = packageManager;
    }

    @Override
    public void onEntryInstalled(AppCatalogEntry entry) {
        // Base handling runs first, so the app is launched only after the inherited handling
        // returns.
        super.onEntryInstalled(entry);
        if (entry.isAutoLaunchOnInstall()) {
            Intent startupIntent = this.packageManager.getLaunchIntentForPackage(entry.getAppTitle());
            // packages without a launchable activity have no launch intent
            if (startupIntent != null) {
                this.context.startActivity(startupIntent);
            }
        }
    }

    /**
     * Accessors expose the injected context and package manager.
     */
    public final Context getContext() {
        return this.context;
    }

    public final PackageManager getPackageManager() {
        return this.packageManager;
    }
}
