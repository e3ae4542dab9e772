/*
 * Guice module for the wifi-proxy module id that adds the setwifipacurl script command and serves
 * WifiProxyManager2 with a single BaseWifiProxyManager, on top of the WifiScriptModule bindings.
 */
package wifi;

import android.content.Context;

import com.google.inject.Singleton;

import app.modules.ModuleId;
import app.modules.ServiceMarker;
import app.pac.SetWifiPacUrlCommand;

@ServiceMarker
@ModuleId("wifi-proxy")
public class BasicWifiProxyModule extends WifiScriptModule {
    public BasicWifiProxyModule(Context context) {
        super(context);
    }
    @Override
    protected void configure() {
        super.configure();
        getScriptCommandBinder().addBinding("setwifipacurl").to(SetWifiPacUrlCommand.class);
        bind(WifiProxyManager2.class).to(BaseWifiProxyManager.class).in(Singleton.class);
    }
}
