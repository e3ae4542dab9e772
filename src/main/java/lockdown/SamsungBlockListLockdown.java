/*
 * Block-list lockdown for the Samsung MDM 4 and 4.01 recipes. It appends two Samsung packages
 * after the entries the parent adds.
 */
package lockdown;

import java.util.List;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

/**
 * The Samsung Block list lockdown.
 */
@RecipeGroup({DeviceModel2.SAMSUNG_MDM4, DeviceModel2.SAMSUNG_MDM401})
@DetectorGroup(Vendor2.SAMSUNG)
@ModuleId("lockdown-block-list")
public class SamsungBlockListLockdown extends LockdownWhitelistModule {

    @Override
    protected void addBlockedPackages(List<String> blockedPackages) {
        // Parent entries come first; the list is changed in place, so the caller must pass a
        // modifiable list.
        super.addBlockedPackages(blockedPackages);
        blockedPackages.add("com.sec.android.app.controlpanel");
        blockedPackages.add("com.samsung.android.app.galaxyfinder");
    }
}
