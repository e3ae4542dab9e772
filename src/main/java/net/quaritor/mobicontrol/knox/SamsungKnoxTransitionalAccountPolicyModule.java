/*
 * Binds the Exchange and email account policy interfaces to transitional Knox providers for Knox 2
 * through 3.4 models. It shares the module id knox-account-policy with the Knox 3.3 account policy
 * module, and both list Knox 3.3 and 3.4. For those two models, two modules therefore offer
 * different providers for the same interfaces.
 */
package net.quaritor.mobicontrol.knox;

import net.quaritor.mobicontrol.knox.policy.EmailAccountPolicy;
import net.quaritor.mobicontrol.knox.policy.ExchangeAccountPolicy;
import net.quaritor.mobicontrol.knox.policy.KnoxTransitionEmailAccountPolicyProvider;
import net.quaritor.mobicontrol.knox.policy.KnoxTransitionExchangeAccountPolicyProvider;

import app.policy.Vendor2;
import app.policy.DeviceModel2;

import app.modules.ContextMarker;
import app.modules.RecipeGroup;
import app.modules.DetectorGroup;
import app.modules.BaseBindingsModule;
import app.modules.ModuleId;

@ContextMarker
@RecipeGroup({
        DeviceModel2.SAMSUNG_KNOX2,
        DeviceModel2.SAMSUNG_KNOX22,
        DeviceModel2.SAMSUNG_KNOX23,
        DeviceModel2.SAMSUNG_KNOX24,
        DeviceModel2.SAMSUNG_KNOX30,
        DeviceModel2.SAMSUNG_KNOX32,
        DeviceModel2.SAMSUNG_KNOX321,
        DeviceModel2.SAMSUNG_KNOX33,
        DeviceModel2.SAMSUNG_KNOX34
})
@DetectorGroup(Vendor2.SAMSUNG)
@ModuleId("knox-account-policy")
public class SamsungKnoxTransitionalAccountPolicyModule extends BaseBindingsModule {
    @Override
    protected void configure() {
        // Bound to provider classes, so each injection is resolved through the provider rather
        // than a fixed instance.
        bind(ExchangeAccountPolicy.class).toProvider(KnoxTransitionExchangeAccountPolicyProvider.class);
        bind(EmailAccountPolicy.class).toProvider(KnoxTransitionEmailAccountPolicyProvider.class);
    }
}
