/*
 * Guice module under the id wifi for the SAMSUNG_MDM4, SAMSUNG_MDM401 and SAMSUNG_MDM5 recipes. It
 * creates three singletons: EnterpriseWifiProfileBuilder as the WifiProfileFactory,
 * WifiProfileAdapter as the WifiController, and WiFiProcessor bound to itself.
 */
package wifi;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.wifi.WiFiProcessor;

import app.modules.DetectorGroup;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.ServiceMarker;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import app.wifi.EnterpriseWifiProfileBuilder;
import app.wifi.WifiProfileFactory;

@ManagedModes({DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_DEVICE})
@RecipeGroup({DeviceModel2.SAMSUNG_MDM4,
        DeviceModel2.SAMSUNG_MDM401,
        DeviceModel2.SAMSUNG_MDM5})
@DetectorGroup({Vendor2.SAMSUNG, Vendor2.GOOGLE})
@ServiceMarker
@ModuleId("wifi")
public class SamsungWifiModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(WifiProfileFactory.class).to(EnterpriseWifiProfileBuilder.class).in(Singleton.class);
        bind(WifiController.class).to(WifiProfileAdapter.class).in(Singleton.class);
        // This is an untargeted binding: Guice builds WiFiProcessor itself but keeps one shared
        // instance.
        bind(WiFiProcessor.class).in(Singleton.class);
    }
}
