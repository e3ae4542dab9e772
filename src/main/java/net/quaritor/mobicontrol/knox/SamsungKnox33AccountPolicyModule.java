/*
 * Binds the Exchange and email account policy interfaces to Knox 3.0 provider classes for Knox 3.3
 * and 3.4 models. It uses the same module id as the transitional account policy module, which also
 * lists both models.
 */
package net.quaritor.mobicontrol.knox;

import net.quaritor.mobicontrol.knox.policy.EmailAccountPolicy;
import net.quaritor.mobicontrol.knox.policy.ExchangeAccountPolicy;
import net.quaritor.mobicontrol.knox.policy.Knox30EmailAccountPolicyProvider;
import net.quaritor.mobicontrol.knox.policy.Knox30ExchangeAccountPolicyProvider;

import app.policy.Vendor2;
import app.policy.DeviceModel2;

import app.modules.RecipeGroup;
import app.modules.DetectorGroup;
import app.modules.BaseBindingsModule;
import app.modules.ModuleId;

@RecipeGroup({
        DeviceModel2.SAMSUNG_KNOX33,
        DeviceModel2.SAMSUNG_KNOX34
})
@DetectorGroup(Vendor2.SAMSUNG)
@ModuleId("knox-account-policy")
public class SamsungKnox33AccountPolicyModule extends BaseBindingsModule {
    @Override
    protected void configure() {
        // Each interface is resolved through its provider class rather than a fixed instance.
        bind(ExchangeAccountPolicy.class).toProvider(Knox30ExchangeAccountPolicyProvider.class);
        bind(EmailAccountPolicy.class).toProvider(Knox30EmailAccountPolicyProvider.class);
    }
}
