/*
 * Block-list module for the listed device models. It keeps every package the superclass adds and
 * then appends one fixed package, so the list passed in must accept additions.
 */
package lockdown;

import java.util.List;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup({DeviceModel2.SAMSUNG_MDM5, DeviceModel2.SAMSUNG_MDM55, DeviceModel2.SAMSUNG_MDM57})
@DetectorGroup(Vendor2.SAMSUNG)
@ModuleId("lockdown-block-list")
public class SamsungLockdownBlockList extends SamsungBlockListLockdown {
    @Override
    protected void addBlockedPackages(List<String> packages) {
        // Calling super first puts the extra package after the inherited ones.
        super.addBlockedPackages(packages);
        packages.add("com.sec.android.app.camera");
    }
}
