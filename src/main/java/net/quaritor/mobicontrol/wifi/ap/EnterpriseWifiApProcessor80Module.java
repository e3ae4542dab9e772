/*
 * Binds WifiApProcessor to Enterprise80WifiApProcessor. VersionRange limits the module to API 26
 * (O) and later. Its id "wifi-ap-processor" is the same one the default and Samsung processor
 * modules use.
 */
package net.quaritor.mobicontrol.wifi.ap;

import android.os.Build;

import com.google.inject.AbstractModule;

import app.modules.ModuleMarker;
import app.modules.VersionRange;
import app.modules.ModuleId;

@ModuleMarker
@VersionRange(min = Build.VERSION_CODES.O)
@ModuleId("wifi-ap-processor")
public class EnterpriseWifiApProcessor80Module extends AbstractModule {

    @Override
    protected void configure() {
        bind(WifiApProcessor.class).to(Enterprise80WifiApProcessor.class);
    }
}
