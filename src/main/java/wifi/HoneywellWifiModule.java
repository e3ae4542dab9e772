/*
 * Guice module for Honeywell devices that keeps the WifiModule bindings but supplies
 * KeyCachingWifiAdapter as the singleton Wi-Fi profile factory, so its key caching rule applies to
 * these devices.
 */
package wifi;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.ServiceMarker;

import app.policy.Vendor2;

import app.wifi.WifiProfileFactory;

import com.google.inject.Singleton;

@ModuleId("wifi")
@DetectorGroup(Vendor2.HONEYWELL)
@ServiceMarker
public class HoneywellWifiModule extends WifiModule {
    @Override
    protected void bindWifiConfigurator() {
        bind(WifiProfileFactory.class).to(KeyCachingWifiAdapter.class).in(Singleton.class);
    }
}
