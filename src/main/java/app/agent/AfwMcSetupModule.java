/*
 * Binds SetupSource to a single shared EnrollmentInputMcSetupFinder, so the setup is read from
 * stored enrollment input when that input is flagged. It shares its module id with
 * McSetupFinderModule.
 */
package app.agent;

import com.google.inject.Singleton;

import app.modules.BaseBindingsModule;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup(DeviceModel2.AFW_MANAGED_PROFILE)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("mc-setup-finder")
public final class AfwMcSetupModule extends BaseBindingsModule {

    @Override
    protected void configure() {
        bind(SetupSource.class)
                .to(EnrollmentInputMcSetupFinder.class)
                .in(Singleton.class);
    }
}
