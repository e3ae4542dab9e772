/*
 * Binds TimeSyncManager to the Knox-based KnoxDateTimeHandler as a singleton for the listed
 * Samsung MDM groups in fully managed and COPE managed-device modes.
 */
package app.timesync;

import static app.policy.DeviceModel2.*;

import javax.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;

@ManagedModes({AFW_COPE_MANAGED_DEVICE, AFW_MANAGED_DEVICE})
@RecipeGroup({SAMSUNG_MDM4,SAMSUNG_MDM401,SAMSUNG_MDM5,SAMSUNG_MDM55, SAMSUNG_MDM57})
@ModuleId("timesync")
public class TimeSyncModule extends BaseTimeSyncModule {
    @Override
    protected void configureFeatures() {
        bind(TimeSyncManager.class).to(KnoxDateTimeHandler.class).in(Singleton.class);
    }
}
