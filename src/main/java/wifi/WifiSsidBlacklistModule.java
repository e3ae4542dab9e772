/*
 * For the AFW_MANAGED_DEVICE and AFW_ORGANIZATION_OWNED_MANAGED_PROFILE recipes on Android 13 and
 * later, this module binds SsidBlacklist to DevicePolicyWifiSsidBlacklist, which is backed by
 * DevicePolicyManager. It also registers SsidBlacklistCommand under the script name
 * wifi_ssid_blacklist; both are singletons.
 */
package wifi;

import android.os.Build;

import com.google.inject.Singleton;

import app.modules.BaseBindingsModule;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

/**
 * This module installs support for managing a Wi-Fi black list.
 */
@RecipeGroup({DeviceModel2.AFW_MANAGED_DEVICE, DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE})
@VersionRange(min = Build.VERSION_CODES.TIRAMISU)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("wifi-ssid-blacklist")
public final class WifiSsidBlacklistModule extends BaseBindingsModule {
    @Override
    protected void configure() {
        bind(SsidBlacklist.class).to(DevicePolicyWifiSsidBlacklist.class).in(Singleton.class);
        getScriptCommandBinder().addBinding("wifi_ssid_blacklist").to(SsidBlacklistCommand.class).in(Singleton.class);
    }
}
