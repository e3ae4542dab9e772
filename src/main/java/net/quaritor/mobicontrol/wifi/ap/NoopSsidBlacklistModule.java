/*
 * Binds SsidBlacklist to UnsupportedWifiSsidBlacklist in singleton scope, so every injection point
 * shares one instance; no version range or recipe group is declared.
 */
package net.quaritor.mobicontrol.wifi.ap;

import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.BaseBindingsModule;
import app.modules.ModuleId;

import wifi.UnsupportedWifiSsidBlacklist;
import wifi.SsidBlacklist;

@ManagedModes
@ModuleId("wifi-ssid-blacklist")
public final class NoopSsidBlacklistModule extends BaseBindingsModule {

    @Override
    protected void configure() {
        bind(SsidBlacklist.class).to(UnsupportedWifiSsidBlacklist.class).in(Singleton.class);
    }
}
