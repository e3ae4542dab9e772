/*
 * Guice module for the wifi-proxy id, tagged for the TC55 device model and the Zebra detector
 * group. It binds WifiProxyManager2 to a single ConfigurationWifiProxyManager and, unlike the
 * other proxy modules, registers no setwifipacurl command.
 */
package wifi;

import android.content.Context;

import com.google.inject.Singleton;

import app.modules.BindingGroup;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.ServiceMarker;
import app.policy.DeviceModel;
import app.policy.Vendor2;

@ServiceMarker
@BindingGroup({DeviceModel.TC55})
@DetectorGroup({Vendor2.ZEBRA})
@ModuleId("wifi-proxy")
public class Tc55WifiProxyModule extends WifiScriptModule {
    public Tc55WifiProxyModule(Context context) {
        super(context);
    }

    @Override
    protected void configure() {
        super.configure();
        bind(WifiProxyManager2.class).to(ConfigurationWifiProxyManager.class).in(Singleton.class);
    }
}
