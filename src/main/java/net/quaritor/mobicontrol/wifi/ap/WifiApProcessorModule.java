/*
 * Binds WifiApProcessor to DefaultWifiApProcessor with no version range or recipe group, under the
 * same "wifi-ap-processor" id as the Samsung and Enterprise processor modules.
 */
package net.quaritor.mobicontrol.wifi.ap;

import com.google.inject.AbstractModule;

import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("wifi-ap-processor")
public class WifiApProcessorModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(WifiApProcessor.class).to(DefaultWifiApProcessor.class);
    }
}
