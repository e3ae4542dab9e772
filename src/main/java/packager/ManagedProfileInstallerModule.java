package packager;

import android.os.Build;

import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import brivovik.BrivoVikSetting;

/**
 * Module that handles package installation operations on Android for Work COPE device
 */
@RecipeGroup(DeviceModel2.AFW_COPE_MANAGED_PROFILE)
@VersionRange(min = Build.VERSION_CODES.O)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("package-installer")
public class ManagedProfileInstallerModule extends ManagedDeviceInstallerModule {

    /**
     * Same setup as the parent modules, but binds BrivoVikSetting as the lifecycle callbacks
     * instead of BrivoVikRestriction.
     */
    @Override
    protected void bindBrivoVikRestriction() {
        bind(PackageLifecycleCallbacks.class).to(BrivoVikSetting.class).in(Singleton.class);
    }
}
