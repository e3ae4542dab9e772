/*
 * Selects vendor implementations for the application control module on the matching recipe and
 * detector groups, from API level M upward. It keeps the rest of the base module's setup and
 * overrides three of its hooks, binding the application manager, bulk lock manager and lock
 * manager to vendor singletons.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.os.Build;

import com.google.inject.Singleton;

import app.policy.Vendor2;
import app.policy.DeviceModel2;

import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.modules.DetectorGroup;
import app.modules.ModuleId;

@RecipeGroup(DeviceModel2.HUAWEI_MDM1)
@VersionRange(min = Build.VERSION_CODES.M)
@DetectorGroup({Vendor2.HUAWEI, Vendor2.HUAWEIEMUI})
@ModuleId("app-control")
public class HuaweiApplicationControlModule extends PlusApplicationControlModule {

    @Override
    protected void configureApplicationManager() {
        bind(ApplicationManager.class).to(HuaweiApplicationManager.class).in(Singleton.class);
    }

    @Override
    protected void configureApplicationBulkLockManager() {
        bind(ApplicationBulkLockManager.class).to(HuaweiApplicationBulkLockManager.class).in(Singleton.class);
    }

    @Override
    protected void configureApplicationLockManager() {
        bind(ApplicationLockManager.class).to(HuaweiApplicationLockManager.class).in(Singleton.class);
    }
}
