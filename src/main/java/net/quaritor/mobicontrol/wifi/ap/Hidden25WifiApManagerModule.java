/*
 * Binds WifiApController to Hidden25WifiApManager, which calls the hotspot method by reflection,
 * limited by VersionRange to API 25 (N_MR1) and below. HiddenWifiApManagerModule uses the same
 * "wifi-ap-manager" id.
 */
package net.quaritor.mobicontrol.wifi.ap;

import android.os.Build;

import com.google.inject.AbstractModule;

import app.modules.ManagedModes;
import app.modules.VersionRange;
import app.modules.ModuleId;

import app.netinfo.WifiApController;

@ManagedModes
@VersionRange(max = Build.VERSION_CODES.N_MR1)
@ModuleId("wifi-ap-manager")
public final class Hidden25WifiApManagerModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(WifiApController.class).to(Hidden25WifiApManager.class);
    }
}
