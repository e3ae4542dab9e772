/*
 * Guice module with ID "wifi-fix" that its annotations tie to one vendor and five listed device
 * models; it binds WifiPolicyReapplier as a singleton.
 */
package wifi;

import app.modules.BaseBindingsModule;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

import com.google.inject.Singleton;

@RecipeGroup({DeviceModel2.SAMSUNG_MDM4, DeviceModel2.SAMSUNG_MDM401, DeviceModel2.SAMSUNG_MDM5, DeviceModel2.SAMSUNG_MDM55, DeviceModel2.SAMSUNG_MDM57})
@DetectorGroup(value = Vendor2.SAMSUNG)
@ModuleId(value = "wifi-fix")
public class SamsungWifiFixModule extends BaseBindingsModule {
    @Override
    protected void configure() {
        bind(WifiPolicyReapplier.class).in(Singleton.class);
    }
}
