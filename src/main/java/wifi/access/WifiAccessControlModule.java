/*
 * Guice module that wires the Wi-Fi access feature, registered under a module id and limited by
 * its annotations to the listed device models and vendor. Storage, rule handler and policy are all
 * singletons, and the policy is bound as a Feature under WifiAccessBinding, which
 * WifiAccessRuleCommand injects.
 */
package wifi.access;

import app.feature.Feature;

import com.google.inject.Singleton;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.BaseBindingsModule;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;

@RecipeGroup(value = {
        DeviceModel2.SAMSUNG_MDM4,
        DeviceModel2.SAMSUNG_MDM401,
        DeviceModel2.SAMSUNG_MDM5,
        DeviceModel2.SAMSUNG_MDM55,
        DeviceModel2.SAMSUNG_MDM57
})
@DetectorGroup(Vendor2.SAMSUNG)
@ModuleId("wifi-access-control")
public class WifiAccessControlModule extends BaseBindingsModule {
    @Override
    protected void configure() {
        bind(WifiAccessRuleStorage.class).in(Singleton.class);
        bind(AccessRuleHandler.class).to(WifiSsidAccessRuleHandler.class).in(Singleton.class);
        bind(Feature.class).annotatedWith(WifiAccessBinding.class)
                .to(WifiAccessRestrictionPolicy.class).in(Singleton.class);
        // Adds the command to the apply-command bindings keyed by RULE_NAME, so an apply request
        // with that name reaches the policy feature.
        getApplyCommandBinder().addBinding(WifiAccessRuleCommand.RULE_NAME)
                .to(WifiAccessRuleCommand.class).in(Singleton.class);
    }
}
