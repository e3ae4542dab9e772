/*
 * For Allsee recipe models in managed modes, extends the vendor never-block list: it keeps
 * whatever the base class adds and then adds the Android settings package.
 */
package net.quaritor.mobicontrol.appcontrol;

import java.util.Set;

import app.policy.DeviceModel2;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;

/**
 * Adds the Android settings application to the vendor never-block list for Allsee devices.
 */
@ManagedModes
@RecipeGroup(DeviceModel2.ALLSEE_MDM)
@ModuleId("app-control-vendor-never-block-list")
public final class AllseeNeverBlockListModule extends VendorNeverBlockListModule {
    @Override
    protected void configureVendorNeverBlockList(final Set<String> vendorNeverBlockedApplications) {
        // Calling super first keeps the base entries; because the target is a set, adding a
        // package that is already present creates no duplicate.
        super.configureVendorNeverBlockList(vendorNeverBlockedApplications);
        vendorNeverBlockedApplications.add("com.android.settings");
    }
}
