package packager;

import android.os.Build;

import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

/**
 * Module that handles package installation operations on Android for Work device
 */
@RecipeGroup({DeviceModel2.AFW_MANAGED_DEVICE, DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_PROFILE})
@VersionRange(min = Build.VERSION_CODES.O)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("package-installer")
public class ManagedDeviceInstallerModule extends ManagedProfileInstallerModule2 {

    // Replaces the no-op default with BrivoVikRestriction, so installs on these device models
    // can switch the verify apps restriction.
    @Override
    protected void bindBrivoVikRestriction() {
        bind(PackageLifecycleCallbacks.class).to(BrivoVikRestriction.class).in(Singleton.class);
    }
}
