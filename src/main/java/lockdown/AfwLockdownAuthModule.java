/*
 * Guice module that, for the device group and vendor named in its annotations, gives every request
 * for LockdownAuthPasswordPolicyProcessor the AFW implementation.
 */
package lockdown;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.auth.AfwLockdownAuthPasswordPolicyProcessor;
import net.quaritor.mobicontrol.auth.LockdownAuthPasswordPolicyProcessor;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

/**
 * Module binding the lockdown auth password policy processor for AFW managed devices.
 */
@RecipeGroup(DeviceModel2.AFW_MANAGED_DEVICE)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("lockdown-auth-password-policy")
public final class AfwLockdownAuthModule extends AbstractModule {

    @Override
    protected void configure() {
        // Singleton scope makes the injector build the processor once and hand the same instance
        // to every injection point.
        bind(LockdownAuthPasswordPolicyProcessor.class).to(AfwLockdownAuthPasswordPolicyProcessor.class).in(Singleton.class);
    }
}
