/*
 * Guice module for the wifi-proxy id, limited by its version range to Android O and later, that
 * adds the setwifipacurl command and serves WifiProxyManager2 with a single
 * Plus80WifiProxyManager. It differs from BasicWifiProxyModule only in that range and the manager
 * class.
 */
package wifi;

import android.content.Context;
import android.os.Build.VERSION_CODES;

import com.google.inject.Singleton;

import app.modules.ModuleId;
import app.modules.ServiceMarker;
import app.modules.VersionRange;
import app.pac.SetWifiPacUrlCommand;

import net.quaritor.mobicontrol.wifi.ap.Plus80WifiProxyManager;

@ServiceMarker
@VersionRange(min = VERSION_CODES.O)
@ModuleId("wifi-proxy")
public class Plus80WifiProxyModule extends WifiScriptModule {
    public Plus80WifiProxyModule(Context context) {
        super(context);
    }

    @Override
    protected void configure() {
        super.configure();
        getScriptCommandBinder().addBinding("setwifipacurl").to(SetWifiPacUrlCommand.class);
        bind(WifiProxyManager2.class).to(Plus80WifiProxyManager.class).in(Singleton.class);
    }
}
