/*
 * For this detector group, extends the vendor never-block list under the same module id, adding
 * two package names, one of them com.android.settings, after the parent's entries.
 */
package net.quaritor.mobicontrol.appcontrol;

import java.util.Set;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.policy.Vendor2;

@DetectorGroup(Vendor2.PHREESIA)
@ModuleId("app-control-vendor-never-block-list")
public class PhreesiaNeverBlockListModule extends VendorNeverBlockListModule {

    @Override
    protected void configureVendorNeverBlockList(Set<String> result) {
        super.configureVendorNeverBlockList(result);
        result.add("com.phreesia.android.admin");
        result.add("com.android.settings");
    }
}
