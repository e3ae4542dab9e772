/*
 * Guice module for the two listed managed device models on Android 9 (API P) or later. It binds
 * the manager, as a singleton, to DevicePolicyTimeSync, which sets time and zone through the
 * policy API.
 */
package app.timesync;

import android.os.Build;

import javax.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup({
        DeviceModel2.AFW_MANAGED_DEVICE,
        DeviceModel2.AFW_COPE_MANAGED_DEVICE
})
@VersionRange(min = Build.VERSION_CODES.P)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("timesync")
public class TimeSyncAndroid9Module extends BaseTimeSyncModule {

    @Override
    protected void configureFeatures() {
        bind(TimeSyncManager.class).to(DevicePolicyTimeSync.class).in(Singleton.class);
    }
}
