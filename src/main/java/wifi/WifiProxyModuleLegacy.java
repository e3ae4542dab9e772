/*
 * Guice module for proxy support on the listed device models up to API level 25 (N_MR1). It shares
 * the "wifi-proxy" id with the API 26+ module, and their version ranges do not overlap. It adds
 * the setwifipacurl command, binds WifiServiceProxy to one instance built from the context, and
 * binds WifiProxyManager2 to a singleton ProxySettingsHandler.
 */
package wifi;

import android.content.Context;
import android.os.Build;

import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.pac.SetWifiPacUrlCommand;
import app.policy.DeviceModel2;
import wifi.proxy.WifiServiceProxy;

@ManagedModes
@RecipeGroup({
        DeviceModel2.SOTI_ANDROID_PLUS_MDM_17,
        DeviceModel2.SOTI_ANDROID_PLUS_MDM_110,
        DeviceModel2.SOTI_ANDROID_PLUS_MDM_111,
        DeviceModel2.SOTI_ANDROID_PLUS_MDM_112,
        DeviceModel2.SOTI_ANDROID_PLUS_MDM_113,
        DeviceModel2.SOTI_ANDROID_PLUS_MDM_115,
        DeviceModel2.SOTI_ANDROID_PLUS_MDM_116,
        DeviceModel2.SOTI_ANDROID_PLUS_MDM_119,
        DeviceModel2.SOTI_ANDROID_PLUS_MDM_124,
        DeviceModel2.SOTI_ANDROID_PLUS_MDM_127})
@VersionRange(max = Build.VERSION_CODES.N_MR1)
@ModuleId("wifi-proxy")
public class WifiProxyModuleLegacy extends WifiScriptModule {

    // The context is kept because the WifiServiceProxy is created in configure, after
    // construction.
    private final Context context;

    public WifiProxyModuleLegacy(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void configure() {
        super.configure();
        getScriptCommandBinder().addBinding("setwifipacurl").to(SetWifiPacUrlCommand.class);
        // toInstance creates the proxy once at configuration time, and every injection shares that
        // one object.
        bind(WifiServiceProxy.class).toInstance(new WifiServiceProxy(context));
        bind(WifiProxyManager2.class).to(ProxySettingsHandler.class).in(Singleton.class);
    }
}
