/*
 * Binds WifiApController to UnsupportedWifiApController under the "wifi-ap-manager" id. It
 * declares no version range, unlike Hidden25WifiApManagerModule, which is limited to API 25 and
 * below.
 */
package net.quaritor.mobicontrol.wifi.ap;

import com.google.inject.AbstractModule;

import app.modules.ManagedModes;
import app.modules.ModuleId;

import app.netinfo.WifiApController;
import app.netinfo.UnsupportedWifiApController;

@ManagedModes
@ModuleId("wifi-ap-manager")
public final class HiddenWifiApManagerModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(WifiApController.class).to(UnsupportedWifiApController.class);
    }
}
