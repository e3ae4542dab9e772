/*
 * Adds one binding under the module id "call-restriction": the "CallRestriction" apply command
 * maps to SamsungApplyCallRestrictionHandler. The recipe and detector annotations tag the module
 * with the listed device models and vendor.
 */
package net.quaritor.mobicontrol.phone;

import com.google.inject.Singleton;

import app.modules.BaseBindingsModule;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

/**
 * Guice module for Samsung call restriction.
 */
@RecipeGroup({
        DeviceModel2.SAMSUNG_MDM4,
        DeviceModel2.SAMSUNG_MDM401,
        DeviceModel2.SAMSUNG_MDM5,
        DeviceModel2.SAMSUNG_MDM55,
        DeviceModel2.SAMSUNG_MDM57
})
@DetectorGroup(Vendor2.SAMSUNG)
@ModuleId("call-restriction")
public class SamsungCallRestrictionModule extends BaseBindingsModule {
    @Override
    protected void configure() {
        // Singleton scope means every dispatch of this command within one injector shares a single
        // handler instance.
        getApplyCommandBinder().addBinding("CallRestriction")
                .to(SamsungApplyCallRestrictionHandler.class)
                .in(Singleton.class);
    }
}
