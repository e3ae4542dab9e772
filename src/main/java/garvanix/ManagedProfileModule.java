/*
 * Core module for managed profiles on Build.VERSION_CODES.O and later that keeps the
 * AfwProfileModule setup and overrides two hooks.
 */
package garvanix;

import android.os.Build;

import com.google.inject.Singleton;

import app.catalog.AppUninstallController;
import app.catalog.ChromeProtectedAppUninstaller;
import app.catalog.ChromeSuspensionManager;

import net.quaritor.mobicontrol.ui.appcatalog.CatalogSyncManager;

import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.modules.DetectorGroup;
import app.modules.ModuleId;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup(DeviceModel2.AFW_MANAGED_PROFILE)
@VersionRange(min = Build.VERSION_CODES.O)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId(value = "afw-core")
public class ManagedProfileModule extends AfwProfileModule {
    @Override
    protected void bindNnServices() {
        // No scope is given, so each injection gets a new uninstaller unless the class declares a
        // scope. CopeManagedProfileModule binds the same pair.
        bind(AppUninstallController.class).to(ChromeProtectedAppUninstaller.class);
    }

    @Override
    protected void bindCatalogSync() {
        // Catalog sync resolves to one shared ChromeSuspensionManager.
        bind(CatalogSyncManager.class).to(ChromeSuspensionManager.class).in(Singleton.class);
    }
}
