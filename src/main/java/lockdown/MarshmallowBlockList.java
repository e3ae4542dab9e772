/*
 * Adjusts the Samsung block and allow lists. Compared with SamsungBlockList, its annotations add
 * the two AFW managed modes and raise the VersionRange minimum from LOLLIPOP to M, under the same
 * module id.
 */
package lockdown;

import android.os.Build;

import java.util.List;

import app.modules.DetectorGroup;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@ManagedModes({DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_DEVICE})
@RecipeGroup({DeviceModel2.SAMSUNG_MDM5, DeviceModel2.SAMSUNG_MDM55, DeviceModel2.SAMSUNG_MDM57})
@VersionRange(min = Build.VERSION_CODES.M)
@DetectorGroup({Vendor2.SAMSUNG, Vendor2.GOOGLE})
@ModuleId("lockdown-block-list")
public class MarshmallowBlockList extends SamsungBlockList {

    @Override
    protected void addAllowedActivities(List<String> allowedActivities) {
        // The parent's entries are added first, then the overlay-permission settings activity is
        // appended.
        super.addAllowedActivities(allowedActivities);
        allowedActivities.add("com.android.settings/.Settings$AppDrawOverlaySettingsActivity");
    }

    @Override
    protected void addBlockedPackages(List<String> blockedPackageNames) {
        // The parent fills the list first so the removals below act on its entries; List.remove of
        // an absent string just returns false.
        super.addBlockedPackages(blockedPackageNames);

        // Taking the three recents activities out of the block list leaves them reachable.
        blockedPackageNames.remove("com.android.systemui/.recents.RecentsActivity");
        blockedPackageNames.remove("com.android.systemui/.recent.RecentsActivity");
        blockedPackageNames.remove("com.android.systemui/.recent.RecentAppFxActivity");

        // Entries mix whole package names and package/activity component names, such as the
        // secure-folder settings activities below.
        blockedPackageNames.add("com.aura.oobe.samsung.gl");

        blockedPackageNames.add("com.samsung.knox.securefolder/com.samsung.knox.securefolder.containeragent.ui.settings.KnoxSettingsActivity");
        blockedPackageNames.add("com.samsung.knox.securefolder/com.samsung.knox.securefolder.containeragent.ui.settings.SFTileUtil");
        blockedPackageNames.add("com.samsung.knox.securefolder/com.samsung.knox.securefolder.containeragent.ui.settings.KnoxSettingsActivity2");
        blockedPackageNames.add("com.samsung.knox.securefolder/com.samsung.knox.securefolder.containeragent.ui.settings.KnoxSettingsActivity3");

        blockedPackageNames.add("com.samsung.android.app.spage");
        blockedPackageNames.add("com.samsung.android.bixby.agent");
        blockedPackageNames.add("com.samsung.android.bixby.voiceinput");
        blockedPackageNames.add("com.samsung.android.bixby.plmsync");
        blockedPackageNames.add("com.samsung.android.bixby.es.globalaction");
        blockedPackageNames.add("com.samsung.android.bixby.wakeup");
        blockedPackageNames.add("com.samsung.android.rubin.app");
        blockedPackageNames.add("com.samsung.android.visionintelligence");
    }
}
