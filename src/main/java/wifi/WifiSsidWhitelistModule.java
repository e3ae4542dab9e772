/*
 * Guice module for Google managed devices on Android 13 and later that binds SsidBlacklistManager
 * to a singleton LegacyWifiSsidBlacklist and adds WifiSsidWhitelistFeature to the PolicyStep set
 * qualified by FeatureSetBinding.
 */
package wifi;

import android.os.Build;

import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;

import app.featurecontrol.FeatureSetBinding;
import app.featurecontrol.PolicyStep;
import app.modules.BaseBindingsModule;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import wifi.restrictions.WifiSsidWhitelistFeature;

@RecipeGroup(DeviceModel2.AFW_MANAGED_DEVICE)
@VersionRange(min = Build.VERSION_CODES.TIRAMISU)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("wifi-ssid-whitelist-feature")
public final class WifiSsidWhitelistModule extends BaseBindingsModule {
    @Override
    protected void configure() {
        bind(SsidBlacklistManager.class).to(LegacyWifiSsidBlacklist.class).in(Singleton.class);
        // The Multibinder adds to a set that other modules can also contribute to; the feature
        // itself is not scoped as a singleton here.
        Multibinder.newSetBinder(binder(), PolicyStep.class, FeatureSetBinding.class).addBinding().to(WifiSsidWhitelistFeature.class);
    }
}
