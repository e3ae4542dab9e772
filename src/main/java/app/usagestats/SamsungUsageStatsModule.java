/*
 * Binds the PermissionHandler named usage_stats to UsageStatsPermissionListener for the listed
 * Samsung models from Lollipop on. Four modules in this package share the module id
 * usage-stats-permission-manager and bind that same key, each to a different handler.
 */
package app.usagestats;

import android.os.Build;

import com.google.inject.name.Names;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.BaseBindingsModule;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;

import app.permissions.PermissionHandler;
import app.permissions.UsageStatsPermissionListener;

@ModuleId("usage-stats-permission-manager")
@DetectorGroup(Vendor2.SAMSUNG)
@VersionRange(min = Build.VERSION_CODES.LOLLIPOP)
@RecipeGroup({DeviceModel2.SAMSUNG_MDM5, DeviceModel2.SAMSUNG_MDM55, DeviceModel2.SAMSUNG_MDM57})
public class SamsungUsageStatsModule extends BaseBindingsModule {
    @Override
    protected void configure() {
        bind(PermissionHandler.class).annotatedWith(Names.named("usage_stats"))
                .to(UsageStatsPermissionListener.class);
    }
}
