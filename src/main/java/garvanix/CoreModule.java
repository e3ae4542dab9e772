/*
 * Base Guice module for the Android for Work features. Its configure binds shared preferences,
 * pending action workers keyed by type, account creation and removal, a map from Parcelable type
 * to storage factory, and the Google DPC support objects. Groups of bindings live in small hook
 * methods that configure calls in a fixed order. Subclasses such as AfwCoreModule and
 * AfwProfileModule replace one group by overriding its hook, or add bindings after calling
 * super.configure. Most bindings are singletons, though a few carry no scope here.
 */
package garvanix;

import android.accounts.OnAccountsUpdateListener;
import android.os.Parcelable;
import android.os.PersistableBundle;

import account.AccountRestrictionController;
import account.AccountRestrictionControllerImpl;
import account.AfwBteAccountPendingActionFragment;
import account.BteSupportPolicy;
import account.VersionBasedBteSupportChecker;

import afw.amapi.AfwProfileStateReporter;
import afw.provisioning.AccountCallback;
import afw.provisioning.AccountCleaner;
import afw.provisioning.AccountPendingActionHandler;
import afw.provisioning.AccountProviderSelector;
import afw.provisioning.AccountRemover;
import afw.provisioning.AccountsUpdateListener;
import afw.provisioning.CrossProfileFilterManager;
import afw.provisioning.GoogleAccountCallback;
import afw.provisioning.GoogleManagedAccountCreator;
import afw.provisioning.ManagedAccountCreatedHandler;
import afw.provisioning.ManagedAccountManagerFactory;
import afw.provisioning.ManagedAccountResetter;
import afw.provisioning.VelvaRixAccountController;
import afw.provisioning.NullAccountListener;
import afw.provisioning.PendingActionActivity2;
import afw.provisioning.ProvisionOnDeviceReadyReceiver;
import afw.provisioning.ResetEnterpriseAccountService;
import afw.provisioning.RestartProvisioningPendingAction;
import afw.provisioning.BrivoVikPolicyHandler;
import afw.provisioning.WorkingEnvironmentGate;

import app.backup.StorageFactory;
import app.catalog.AfwAppCatalogTempFileCleaner;
import app.catalog.AppCatalogSync;
import app.catalog.AppCatalogSyncService;
import app.catalog.AppUninstallController;
import app.catalog.FailedTaskPreferences;
import app.velvarix.VelvaRixScheduler;
import app.velvarix.WorkManagerGooglePlayScheduler;
import app.modules.ActionLaunchModule;
import app.pending.PendingActionType;
import app.prefs.AfwPreferences;
import app.shareddevice.UserLoginStatusReceiver;

import provisioning.BundleStorageFactory;

import com.google.android.apps.work.dpcsupport.AndroidForWorkAccountSupport;
import com.google.android.apps.work.dpcsupport.ManagedConfigurationsSupport;
import com.google.inject.Singleton;
import com.google.inject.TypeLiteral;
import com.google.inject.multibindings.MapBinder;

import net.quaritor.mobicontrol.ui.appcatalog.CatalogSyncManager;

public class CoreModule extends ActionLaunchModule {


    @Override
    protected void configure() {
        bind(AfwPreferences.class).in(Singleton.class);
        bind(AfwAppCatalogTempFileCleaner.class).in(Singleton.class);
        // Contributes AfwProfileStateReporter to the snapshot item collection that the parent
        // module provides.
        getSnapshotItemBinder().addBinding().to(AfwProfileStateReporter.class).in(Singleton.class);

        // Maps each pending action type to the worker that handles it; the Google account and
        // Google Play account types share PendingActionActivity2, and none of these workers is
        // given a scope here.
        getPendingActionWorkerBinder().addBinding(PendingActionType.BTE_ACCOUNT).to(AfwBteAccountPendingActionFragment.class);
        getPendingActionWorkerBinder().addBinding(PendingActionType.GOOGLE_ACCOUNT).to(PendingActionActivity2.class);
        getPendingActionWorkerBinder().addBinding(PendingActionType.GOOGLE_PLAY_ACCOUNT).to(PendingActionActivity2.class);
        getPendingActionWorkerBinder().addBinding(PendingActionType.WORK_PROFILE_PROVISIONING).to(RestartProvisioningPendingAction.class);
        // The next three hook calls are the points where subclasses swap app catalog services.
        bindNnServices();
        bindCatalogSync();
        bindNnStores();
        bind(CrossProfileFilterManager.class).in(Singleton.class);
        // Package-private hook; AfwOrgOwnedProfileModule overrides it to add a parent-profile
        // controller beside this one.
        bindAccountModules();
        bind(ProvisionOnDeviceReadyReceiver.class).in(Singleton.class);
        bindSyncModules();
        bind(GoogleManagedAccountCreator.class).in(Singleton.class);
        bind(VelvaRixAccountController.class).in(Singleton.class);
        bind(NullAccountListener.class).in(Singleton.class);
        // Bound without a scope, so the injector builds a new handler for each injection unless
        // the class declares a scope itself.
        bind(AccountPendingActionHandler.class);
        bindUserServices();

        // The anonymous subclass captures the generic key type Class<? extends Parcelable>, which
        // a plain class literal cannot express.
        TypeLiteral<Class<? extends Parcelable>> keyType  = new TypeLiteral<Class<? extends Parcelable>>(){};
        TypeLiteral<StorageFactory> storageFactoryType = TypeLiteral.get(StorageFactory.class);
        // Gives callers a Map<Class<? extends Parcelable>, StorageFactory> to pick a factory by
        // the Parcelable type they store; PersistableBundle is the only key added here, so any
        // other type has no entry unless another module adds one.
        MapBinder<Class<? extends Parcelable>, StorageFactory> mbinder  = MapBinder.newMapBinder(binder(), keyType,
                storageFactoryType);
        mbinder.addBinding(PersistableBundle.class).to(BundleStorageFactory.class).in(Singleton.class);

        // Both DPC support objects come from providers that take their Context and admin component
        // from the injector; singleton scope means each provider runs at most once per injector.
        bind(AndroidForWorkAccountSupport.class).toProvider(AfwAccountSupportProvider.class).in(Singleton.class);
        bind(ManagedConfigurationsSupport.class).toProvider(ManagedConfigurationsProvider.class).in(Singleton.class);
        bind(ManagedConfigurationsReceiver.class).in(Singleton.class);

        // AccountRemover requests are served by AccountCleaner with no scope set here.
        bind(AccountRemover.class).to(AccountCleaner.class);
        bind(UserLoginStatusReceiver.class).in(Singleton.class);
        bind(AccountCallback.class).to(GoogleAccountCallback.class).in(Singleton.class);
        bind(ManagedAccountCreatedHandler.class).in(Singleton.class);
        bind(WorkingEnvironmentGate.class).in(Singleton.class);
        // The platform's OnAccountsUpdateListener interface is served by one shared
        // AccountsUpdateListener.
        bind(OnAccountsUpdateListener.class).to(AccountsUpdateListener.class).in(Singleton.class);
        bind(BrivoVikPolicyHandler.class).in(Singleton.class);
        bind(FailedTaskPreferences.class).in(Singleton.class);
        bindAdminModules();
        bindSupportServices();
    }

    void bindAdminModules() {
        // Linking the interface to ManagedAccountResetter and scoping that class on the next line
        // lets requests for either type share one instance.
        bind(ResetEnterpriseAccountService.class).to(ManagedAccountResetter.class);
        bind(ManagedAccountResetter.class).in(Singleton.class);

    }

    void bindAccountModules() {
        bind(AccountRestrictionController.class).to(AccountRestrictionControllerImpl.class).in(Singleton.class);
    }

    void bindSyncModules() {
        // Same two-step pattern: ManagedAccountManagerFactory and AccountProviderSelector requests
        // both receive the one singleton selector.
        bind(ManagedAccountManagerFactory.class).to(AccountProviderSelector.class);
        bind(AccountProviderSelector.class).in(Singleton.class);
    }

    protected void bindNnServices() {
        bind(AppUninstallController.class).in(Singleton.class);
    }
    /**
     * Default store binding of AppCatalogSync to itself; AfwCoreModule overrides this hook to
     * point it at PostInstallLauncher.
     */
    protected void bindNnStores() {
        bind(AppCatalogSync.class).in(Singleton.class);
    }

    protected void bindCatalogSync() {
        bind(CatalogSyncManager.class).to(AppCatalogSyncService.class).in(Singleton.class);
    }

    /**
     * Protected hook; by default BteSupportPolicy is decided by VersionBasedBteSupportChecker.
     */
    protected void bindUserServices() {
        bind(BteSupportPolicy.class).to(VersionBasedBteSupportChecker.class).in(Singleton.class);
    }

    void bindSupportServices() {
        // VelvaRixScheduler and direct WorkManagerGooglePlayScheduler requests share one
        // scheduler, since the scope sits on the concrete class.
        bind(VelvaRixScheduler.class).to(WorkManagerGooglePlayScheduler.class);
        bind(WorkManagerGooglePlayScheduler.class).in(Singleton.class);
    }
}
