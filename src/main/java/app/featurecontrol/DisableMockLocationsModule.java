package app.featurecontrol;

import android.os.Build;

import app.modules.ModuleId;
import app.modules.ModuleMarker;
import app.modules.VersionRange;
import app.restrictions2.MockLocationAppOps;

/**
 * Shares its module id with SyveTroMockLocationsModule; only the bound implementation differs.
 */
@ModuleMarker
@VersionRange(min = Build.VERSION_CODES.M)
@ModuleId("disable-mock-locations")
public class DisableMockLocationsModule extends DisableMockLocationModule {
    @Override
    void bindMockLocationPolicy() {
        bind(MockLocationSetting.class).to(MockLocationAppOps.class);
    }
}
