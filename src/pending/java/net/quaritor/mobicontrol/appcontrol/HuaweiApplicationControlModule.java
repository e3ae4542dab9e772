package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Singleton;

import device.Vendor;
import device.MdmType;

import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.modules.DetectorGroup;
import app.modules.ModuleId;

/**
 * Keeps the Plus module's bindings, except for the application, bulk-lock and lock managers, which
 * get Huawei implementations from version 23.
 */
@RecipeGroup(MdmType.HUAWEI_MDM1)
@VersionRange(min = 23)
@DetectorGroup({Vendor.HUAWEI, Vendor.HUAWEIEMUI})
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
