/*
 * Core module for the AFW_COPE_MANAGED_PROFILE group in Vendor2.GOOGLE at API level 26 or later.
 * configure() keeps the inherited CoreModule bindings, calls the bindManagedProfileHelper() hook
 * and adds the managed Play account provisioner. The other methods override inherited hooks to
 * choose the uninstall, catalog-sync and user-service implementations.
 */
package garvanix;

import app.catalog.AppUninstallController;
import app.catalog.ChromeProtectedAppUninstaller;
import app.catalog.ChromeSuspensionManager;
import afw.provisioning.AccountProvisioner;
import afw.provisioning.ManagedPlayAccountProvisioner;
import afw.amapi.ProvisioningController;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.ui.appcatalog.CatalogSyncManager;

import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.modules.DetectorGroup;
import app.modules.ModuleId;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import account.BteSupportPolicy;
import account.CopeBteSupportChecker;

@RecipeGroup(DeviceModel2.AFW_COPE_MANAGED_PROFILE)
@VersionRange(min = 26)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId(value = "afw-core")
public class CopeManagedProfileModule extends CoreModule {
    @Override
    protected void configure() {
        super.configure();
        bindManagedProfileHelper();
        bind(AccountProvisioner.class).to(ManagedPlayAccountProvisioner.class).in(Singleton.class);
    }

    @Override
    protected void bindNnServices() {
        // No scope is given, so each injection gets a new ChromeProtectedAppUninstaller unless
        // that class declares a scope.
        bind(AppUninstallController.class).to(ChromeProtectedAppUninstaller.class);
    }

    @Override
    protected void bindCatalogSync() {
        bind(CatalogSyncManager.class).to(ChromeSuspensionManager.class).in(Singleton.class);
    }

    @Override
    protected void bindUserServices() {
        bind(BteSupportPolicy.class).to(CopeBteSupportChecker.class).in(Singleton.class);
    }

    /**
     * This hook is empty here. It runs after the inherited configuration, so a subclass can
     * override it to add bindings.
     */
    protected void bindManagedProfileHelper() {
    }
}
