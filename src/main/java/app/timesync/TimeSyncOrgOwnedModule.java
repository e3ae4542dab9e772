/*
 * Guice module for the AFW_ORGANIZATION_OWNED_MANAGED_PROFILE model on Android 11 or later. It
 * binds the manager to the device-policy variant that also switches automatic time. The
 * feature-map hook is left empty, so this module adds no time-setting features to the map.
 */
package app.timesync;

import android.os.Build;

import com.google.inject.multibindings.MapBinder;

import javax.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup(DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE)
@VersionRange(min = Build.VERSION_CODES.R)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("timesync")
public class TimeSyncOrgOwnedModule extends BaseTimeSyncModule {

    @Override
    void bindTimeSyncMaps(final MapBinder<String, TimeSettingFeature> settingFeatureMapBinder) {
    }

    @Override
    protected void configureFeatures() {
        bind(TimeSyncManager.class).to(AutoTimeSyncDevicePolicySync.class).in(Singleton.class);
    }
}
