package lockdown;

import android.os.Build;

import java.util.List;

import app.modules.DetectorGroup;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import policy.DeviceModel;
import policy.Vendor;

/**
 * Applies only in the two listed managed modes, from Marshmallow on. It extends the Samsung list,
 * so the sound settings exception is inherited.
 */
@ManagedModes({DeviceModel.AFW_COPE_MANAGED_DEVICE, DeviceModel.AFW_MANAGED_DEVICE})
@RecipeGroup({DeviceModel.SAMSUNG_MDM5, DeviceModel.SAMSUNG_MDM55, DeviceModel.SAMSUNG_MDM57})
@VersionRange(min = Build.VERSION_CODES.M)
@DetectorGroup({Vendor.SAMSUNG, Vendor.GOOGLE})
@ModuleId("lockdown-block-list")
public class MarshmallowBlockList extends SamsungBlockList {

    @Override
    protected void addAllowedActivities(List<String> allowedActivities) {
        super.addAllowedActivities(allowedActivities);
        // Allows the draw-over-other-apps settings screen in addition to the inherited allowed
        // activities.
        allowedActivities.add("com.android.settings/.Settings$AppDrawOverlaySettingsActivity");
    }

    @Override
    protected void addBlockedPackages(List<String> blockedPackageNames) {
        super.addBlockedPackages(blockedPackageNames);

        // Recents screens blocked by the parent are unblocked here. remove is a no-op when the
        // entry was never added.
        blockedPackageNames.remove("com.android.systemui/.recents.RecentsActivity");
        blockedPackageNames.remove("com.android.systemui/.recent.RecentsActivity");
        blockedPackageNames.remove("com.android.systemui/.recent.RecentAppFxActivity");

        blockedPackageNames.add("com.aura.oobe.samsung.gl");

        // Entries take two forms: a bare package name, or package/activity naming one component.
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
