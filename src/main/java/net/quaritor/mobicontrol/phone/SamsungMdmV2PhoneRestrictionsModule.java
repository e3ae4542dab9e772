/*
 * Wires phone-limit and call-restriction support for the listed device models under the module id
 * "telephony-limits". It maps the "PhoneLimits" apply command and the "reset_phone_limits" script
 * command to their handlers. It also binds two Feature implementations under different qualifier
 * annotations, so each can be injected on its own.
 */
package net.quaritor.mobicontrol.phone;

import app.feature.Feature;

import app.modules.BaseBindingsModule;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;

/**
 * Guice module for Samsung phone restrictions.
 */
@RecipeGroup({
        DeviceModel2.SAMSUNG_MDM4,
        DeviceModel2.SAMSUNG_MDM401,
        DeviceModel2.SAMSUNG_MDM5,
        DeviceModel2.SAMSUNG_MDM55,
        DeviceModel2.SAMSUNG_MDM57
})
@ModuleId("telephony-limits")
public class SamsungMdmV2PhoneRestrictionsModule extends BaseBindingsModule {
    @Override
    protected void configure() {

        getApplyCommandBinder().addBinding("PhoneLimits")
                .to(ApplyPhoneLimitHandler.class);

        getScriptCommandBinder().addBinding("reset_phone_limits")
                .to(ResetPhoneLimits.class);

        bind(PhoneLimitsManager.class);
        // Feature is bound twice in this module, so the PhoneLimits and CallRestriction qualifiers
        // are all that keep the two bindings from clashing.
        bind(Feature.class)
                .annotatedWith(PhoneLimits.class)
                .to(PhoneLimitsProcessor.class);
        bind(PhoneLimitsStorage.class);

        bind(CallRestrictionManager.class);
        bind(Feature.class)
                .annotatedWith(CallRestriction.class)
                .to(SamsungCallRestrictionProcessor.class);
        bind(CallRestrictionStorage.class);
    }
}
