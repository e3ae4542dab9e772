/*
 * Android Q and later variant of the wifi module that keeps every WifiModuleBase binding but binds
 * WifiProfileFactory to a singleton CertificateWifiProfileConfigurer, which sets the
 * WPA3-Enterprise key management and ciphers defined in that class.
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
@VersionRange(min = Build.VERSION_CODES.Q)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("wifi")
public final class WifiProfileModuleA extends WifiModuleBase {

    @Override
    protected void bindDefaultFactory() {
        bind(WifiProfileFactory.class).to(CertificateWifiProfileConfigurer.class)
                .in(Singleton.class);
    }
}
