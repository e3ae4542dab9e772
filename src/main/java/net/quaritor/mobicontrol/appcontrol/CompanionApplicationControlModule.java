/*
 * Guice module for application control on devices in the COMPANION detector group, registered
 * under the module id "app-control". configure adds the generic application managers, uninstall
 * blocking through the device policy, and the catalog and script-execution services. The
 * overridden hooks choose the lock manager, program-control processor, start and stop managers,
 * catalog processor and catalog sync implementation for this group. Every binding here is
 * singleton-scoped, so each service is one shared instance per injector.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.ui.appcatalog.AppCatalogCache;
import net.quaritor.mobicontrol.ui.appcatalog.CatalogProcessor;
import net.quaritor.mobicontrol.ui.appcatalog.CatalogSyncManager;

import app.catalog.AppCatalogSync;
import app.catalog.AppCatalogSyncService;
import app.catalog.AfwAppCatalogTempFileCleaner;
import app.catalog.AppCatalogProcessor;
import app.catalog.AppUninstallController;
import app.catalog.AppCatalogStore;
import app.catalog.AppListCallback;
import app.catalog.FailedTaskPreferences;
import app.catalog.AppCatalogService;
import app.catalog.ScriptExecutionManager;
import app.catalog.PackageEventReceiver;
import app.catalog.AppCatalogScriptExecutionDao;

import app.policy.Vendor2;

import app.modules.DetectorGroup;
import app.modules.ModuleId;

@DetectorGroup(Vendor2.COMPANION)
@ModuleId("app-control")
public class CompanionApplicationControlModule extends BaseApplicationControlModule {

    @Override
    protected void configure() {
        super.configure();

        bind(ApplicationManager.class).to(GenericApplicationManager.class).in(Singleton.class);
        bind(ApplicationControlManager.class).to(GenericApplicationControlManager.class).in(Singleton.class);

        bind(ApplicationUninstallationBlocker.class).to(CompanionApplicationUninstallationBlocker.class).in(Singleton.class);
        // Untargeted bindings: these concrete classes are injected as themselves and are only
        // given singleton scope.
        bind(ApplicationUninstallBlockService.class).in(Singleton.class);
        bind(AppUninstallController.class).in(Singleton.class);
        bind(AfwAppCatalogTempFileCleaner.class).in(Singleton.class);

        // catalog installing resources...
        configureCatalogResources();

        // script execution
        bindAppCatalogScriptExecutor();
    }

    @Override
    protected void configureApplicationLockManager() {
        bind(ApplicationLockManager.class).to(AfwApplicationLockManager.class).in(Singleton.class);
    }

    @Override
    protected void configureApplicationProcessors() {
        bind(GenericProgramControlProcessor.class).in(Singleton.class);
    }

    @Override
    protected void configureApplicationStartStopManagers() {
        // Stop requests are routed to NoopApplicationStopManager. Starts use
        // DefaultApplicationStartManager, which gates the view-notifications action on
        // notification permission.
        bind(ApplicationStopManager.class).to(NoopApplicationStopManager.class).in(Singleton.class);
        bind(ApplicationStartManager.class).to(DefaultApplicationStartManager.class).in(Singleton.class);
    }

    @Override
    protected void configureCatalogProcessor() {
        // AppCatalogProcessor is bound as a singleton first, and the three interfaces are linked
        // to it. Guice resolves AppCatalogCache, CatalogProcessor and AppListCallback through that
        // one binding, so all three receive the same processor instance.
        bind(AppCatalogProcessor.class).in(Singleton.class);
        bind(AppCatalogCache.class).to(AppCatalogProcessor.class).in(Singleton.class);
        bind(CatalogProcessor.class).to(AppCatalogProcessor.class).in(Singleton.class);
        bind(AppListCallback.class).to(AppCatalogProcessor.class).in(Singleton.class);
    }

    @Override
    protected void configureCatalogSyncManager() {
        bind(CatalogSyncManager.class).to(AppCatalogSyncService.class).in(Singleton.class);
    }

    /**
     * Catalog storage and installation bookkeeping, grouped out of configure; AppCatalogService is
     * served by AppCatalogStore.
     */
    private void configureCatalogResources() {
        bind(AppCatalogService.class).to(AppCatalogStore.class).in(Singleton.class);
        bind(FailedTaskPreferences.class).in(Singleton.class);
        bind(ApplicationInstallationInfoService.class).in(Singleton.class);
        bind(AppCatalogSync.class).in(Singleton.class);
    }

    /**
     * Script-execution singletons for the catalog: ScriptExecutionManager, PackageEventReceiver
     * and AppCatalogScriptExecutionDao.
     */
    private void bindAppCatalogScriptExecutor() {
        bind(ScriptExecutionManager.class).in(Singleton.class);
        bind(PackageEventReceiver.class).in(Singleton.class);
        bind(AppCatalogScriptExecutionDao.class).in(Singleton.class);
    }
}
