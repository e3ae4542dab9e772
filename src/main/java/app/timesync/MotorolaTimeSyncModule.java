/*
 * Motorola device bindings: reuses the base feature map and startup check, and routes
 * TimeSyncManager to a single TimeSettingsAdapter that writes time and zone through
 * MotorolaSettingsClient.
 */
package app.timesync;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

import javax.inject.Singleton;

@RecipeGroup({DeviceModel2.MOTOROLA_MX134, DeviceModel2.MOTOROLA_MX321})
@DetectorGroup(Vendor2.MOTOROLA)
@ModuleId("timesync")
public class MotorolaTimeSyncModule extends BaseTimeSyncModule {
    @Override
    protected void configureFeatures() {
        bind(TimeSyncManager.class).to(TimeSettingsAdapter.class).in(Singleton.class);
    }
}
