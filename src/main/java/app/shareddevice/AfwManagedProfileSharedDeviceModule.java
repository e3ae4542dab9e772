/*
 * Guice module for the AFW managed-profile recipe group: it keeps every SharedDeviceModule binding
 * and replaces only the password policy processor with the managed-profile implementation.
 */
package app.shareddevice;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.auth.AfwManagedProfileSharedDevicePasswordPolicyProcessor;
import net.quaritor.mobicontrol.auth.SharedDevicePasswordPolicyProcessor;
import net.quaritor.mobicontrol.shareddevice.SharedDeviceModule;

import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;

@RecipeGroup(DeviceModel2.AFW_MANAGED_PROFILE)
@ModuleId("shared-device")
public final class AfwManagedProfileSharedDeviceModule extends SharedDeviceModule {

    @Override
    protected void bindPasswordPolicyProcessor() {
        // Singleton scope gives every SharedDevicePasswordPolicyProcessor injection point the same
        // processor instance.
        bind(SharedDevicePasswordPolicyProcessor.class).to(AfwManagedProfileSharedDevicePasswordPolicyProcessor.class).in(Singleton.class);
    }
}
