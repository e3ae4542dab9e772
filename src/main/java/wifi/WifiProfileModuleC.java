/*
 * Android N and later variant of the wifi module that binds WifiProfileFactory to a singleton
 * MultiCaCertificateConfigurator, the base of the configurers bound by WifiProfileModuleA and
 * WifiProfileModuleB; all other bindings come from WifiModuleBase.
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
        DeviceModel2.AFW_COPE_MANAGED_DEVICE,
        DeviceModel2.AFW_COPE_MANAGED_PROFILE,
        DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE
})
@VersionRange(min = Build.VERSION_CODES.N)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("wifi")
public class WifiProfileModuleC extends WifiModuleBase {

    @Override
    protected void bindDefaultFactory() {
        bind(WifiProfileFactory.class).to(MultiCaCertificateConfigurator.class)
                .in(Singleton.class);
    }
}
