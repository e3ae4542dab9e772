/*
 * Guice module for AFW COPE managed devices that binds MaximumPasswordPolicyProcessor to
 * CopeManagedDeviceMaximumPasswordPolicyProcessor as a singleton. It names both types through
 * TypeLiteral subclasses and sets the binding up through the Kotlin binder.
 */
package net.quaritor.mobicontrol.admin;

import com.google.inject.Singleton;

import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;

import binding.BindingWrapper;
import dev.misfitlabs.kotlinguice4.KotlinModule;

@RecipeGroup(DeviceModel2.AFW_COPE_MANAGED_DEVICE)
@ModuleId("device-maximum-passwords")
public final class CopeManagedDeviceMaximumPasswordPolicyModule extends KotlinModule {
    @Override
    protected void configure() {
        // The key is given as a TypeLiteral subclass rather than a Class, passed to the Kotlin
        // binder's bind.
        BindingWrapper<MaximumPasswordPolicyProcessor> typedField = new BindingWrapper<MaximumPasswordPolicyProcessor>(
                getKotlinBinder().bind(new MaximumPasswordPolicyProcessorTypeLiteral())
        );

        // The target and the scope are both applied through getDelegate on the same wrapper.
        typedField.getDelegate().to(new CopeManagedDeviceMaximumPasswordPolicyProcessorTypeLiteral());

        typedField.getDelegate().in(Singleton.class);
    }
}
