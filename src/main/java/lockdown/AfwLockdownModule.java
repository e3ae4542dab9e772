/*
 * Guice bindings for the lockdown module on the AFW device models listed in the recipe group, when
 * the Google vendor detector applies; both lockdown interfaces are bound to fixed implementations.
 */
package lockdown;

import com.google.inject.Singleton;

import app.modules.BaseBindingsModule;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup({DeviceModel2.AFW_MANAGED_PROFILE,  DeviceModel2.AFW_MANAGED_DEVICE, DeviceModel2.AFW_COPE_MANAGED_PROFILE, DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE})
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("lockdown")
public class AfwLockdownModule extends BaseBindingsModule {

    @Override
    protected void configure() {
        // Each binding is singleton-scoped, so every consumer of the interface in one injector
        // shares the same implementation object.
        bind(LockdownController3.class).to(NotImplementedLockdownProcessor.class).in(Singleton.class);
        bind(LockdownBlacklistSource.class).to(StubLockdownRestrictions.class).in(Singleton.class);
    }

}
