/*
 * Module variant, limited by its annotations to the listed managed modes and Samsung recipe
 * groups, that binds RecentHistoryCleaner to one shared RecentTasksWiper.
 */
package lockdown;

import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.recents.RecentHistoryCleaner;

/**
 * Module configuration for RecentHistoryCleaner.
 */
@ManagedModes({DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_DEVICE})
@RecipeGroup({DeviceModel2.SAMSUNG_MDM4, DeviceModel2.SAMSUNG_MDM401, DeviceModel2.SAMSUNG_MDM5, DeviceModel2.SAMSUNG_MDM55, DeviceModel2.SAMSUNG_MDM57})
@ModuleId("recentHistoryCleaner")
public class RecentHistoryCleanerModule3 extends RecentHistoryCleanerModule {

    @Override
    protected void configure() {
        // super.configure() is not called, so whatever the parent's configure binds is not
        // installed through this override.
        bind(RecentHistoryCleaner.class).to(RecentTasksWiper.class).in(Singleton.class);
    }
}
