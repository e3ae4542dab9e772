/*
 * Android S and later variant of the wifi module, for AFW modes without the COPE ones, that binds
 * WifiProfileFactory to a singleton WpaSuiteBWifiConfigurer, so WPA3 Suite-B 192-bit profiles are
 * built when the device supports them.
 */
package wifi;

import android.os.Build;

import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import app.wifi.WifiProfileFactory;

@RecipeGroup({
        DeviceModel2.AFW_MANAGED_PROFILE,
        DeviceModel2.AFW_MANAGED_DEVICE,
        DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE
})
@VersionRange(min = Build.VERSION_CODES.S)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("wifi")
public final class WifiProfileModuleB extends WifiModuleBase {

    @Override
    protected void bindDefaultFactory() {
        bind(WifiProfileFactory.class).to(WpaSuiteBWifiConfigurer.class)
                .in(Singleton.class);
    }
}
