/*
 * Guice module for proxy support, declared for the listed managed device models on API level 26
 * (O) and up. On top of the parent's bindings, it adds the setwifipacurl script command and binds
 * WifiProxyManager2 to a singleton WifiProxyManager.
 */
package wifi;

import android.content.Context;
import android.os.Build;

import com.google.inject.Singleton;

import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.pac.SetWifiPacUrlCommand;
import app.policy.DeviceModel2;

@RecipeGroup({
        DeviceModel2.AFW_MANAGED_DEVICE,
        DeviceModel2.AFW_MANAGED_PROFILE,
        DeviceModel2.AFW_COPE_MANAGED_PROFILE,
        DeviceModel2.AFW_COPE_MANAGED_DEVICE,
        DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE
})
@VersionRange(min = Build.VERSION_CODES.O)
@ModuleId("wifi-proxy")
public class WifiProxyModuleApi26Plus extends WifiScriptModule {

    public WifiProxyModuleApi26Plus(Context context) {
        super(context);
    }

    @Override
    protected void configure() {
        super.configure();
        // The PAC URL command is added alongside whatever commands the parent binds.
        getScriptCommandBinder().addBinding("setwifipacurl").to(SetWifiPacUrlCommand.class);

        bind(WifiProxyManager2.class).to(WifiProxyManager.class).in(Singleton.class);
    }
}
