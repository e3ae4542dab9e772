/*
 * Guice module for the SAMSUNG_MDM5 recipe under the id wifi-proxy. After the WifiScriptModule
 * bindings from super.configure(), it makes LegacyWifiProxyUpdater, which writes proxies through
 * the android.app.enterprise WifiPolicy, the singleton WifiProxyManager2. Unlike
 * LegacyWifiProxyModule, it adds no setwifipacurl command.
 */
package wifi;

import android.content.Context;

import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@ManagedModes({DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_DEVICE})
@RecipeGroup(DeviceModel2.SAMSUNG_MDM5)
@DetectorGroup({Vendor2.SAMSUNG, Vendor2.GOOGLE})
@ModuleId("wifi-proxy")
public class SamsungWifiProxyModule extends WifiScriptModule {

    public SamsungWifiProxyModule(Context context) {
        super(context);
    }

    @Override
    protected void configure() {
        super.configure();
        bind(WifiProxyManager2.class).to(LegacyWifiProxyUpdater.class).in(Singleton.class);
    }
}
