/*
 * Module annotated for AFW-managed devices in the Zebra EMDK recipe group from API 23 that binds
 * RecentHistoryCleaner to one shared ZebraRecentHistoryCleaner. configure does not call
 * super.configure, so this is its only binding.
 */
package lockdown;

import android.os.Build;

import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;

import app.recents.RecentHistoryCleaner;

@ManagedModes(DeviceModel2.AFW_MANAGED_DEVICE)
@RecipeGroup(DeviceModel2.ZEBRA_EMDK)
@VersionRange(min = Build.VERSION_CODES.M)
@ModuleId("recentHistoryCleaner")
public final class ZebraRecentTasksModule extends RecentHistoryCleanerModule {
    @Override
    protected void configure() {
        bind(RecentHistoryCleaner.class)
                .to(ZebraRecentHistoryCleaner.class)
                .in(Singleton.class);
    }
}
