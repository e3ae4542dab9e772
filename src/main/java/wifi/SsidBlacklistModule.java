/*
 * Guice module for the listed Samsung models in managed modes. It registers the
 * wifi_ssid_blacklist script command and binds the SsidBlacklist interface to the Samsung Knox
 * implementation, both as singletons.
 */
package wifi;

import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;

import app.policy.DeviceModel2;

import com.google.inject.Singleton;

@ModuleId("wifi-ssid-blacklist")
@ManagedModes({DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_DEVICE})
@RecipeGroup({DeviceModel2.SAMSUNG_MDM4, DeviceModel2.SAMSUNG_MDM401,
             DeviceModel2.SAMSUNG_MDM5, DeviceModel2.SAMSUNG_MDM55, DeviceModel2.SAMSUNG_MDM57})
public class SsidBlacklistModule extends BaseBindingsModule {
    @Override
    protected void configure() {
        getScriptCommandBinder().addBinding("wifi_ssid_blacklist").to(SsidBlacklistCommand.class).in(Singleton.class);
        bind(SsidBlacklist.class).to(SamsungSsidBlacklist.class).in(Singleton.class);
    }
}
