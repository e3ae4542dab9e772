/*
 * Lets the base method fill the vendor never-block set first, then adds two vendor package names
 * to it. The module applies to the two listed detector vendors.
 */
package net.quaritor.mobicontrol.appcontrol;

import java.util.Set;

import app.policy.Vendor2;

import app.modules.DetectorGroup;
import app.modules.ModuleId;

/**
 * Honeywell NeverBlockList Module
 */
@DetectorGroup({Vendor2.HONEYWELL, Vendor2.INTERMEC})
@ModuleId("app-control-vendor-never-block-list")
public class HoneywellNeverBlockListModule extends VendorNeverBlockListModule {

    @Override
    protected void configureVendorNeverBlockList(final Set<String> vendorNeverBlockList) {
        super.configureVendorNeverBlockList(vendorNeverBlockList);
        vendorNeverBlockList.add("com.honeywell.systemtools.autoinstall");
        vendorNeverBlockList.add("com.honeywell.certinstaller");
    }
}
