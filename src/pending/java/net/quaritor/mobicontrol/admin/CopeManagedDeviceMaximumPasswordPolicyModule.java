package net.quaritor.mobicontrol.admin;

import com.google.inject.Singleton;

import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;

import app.binding.b_2;

@RecipeGroup(DeviceModel2.AFW_COPE_MANAGED_DEVICE)
@ModuleId("device-maximum-passwords")
public final class CopeManagedDeviceMaximumPasswordPolicyModule extends b_2 {
    @Override
    protected void configure() {
        // Both TypeLiteral subclasses carry their generic type at runtime, which a plain class
        // literal cannot do.
        wg.a_2 typedField = new wg.a_2<MaximumPasswordPolicyProcessor>(
                getKotlinBinder().bind(new MaximumPasswordPolicyProcessorTypeLiteral())
        );

        typedField.a().to(new CopeManagedDeviceMaximumPasswordPolicyProcessorTypeLiteral());

        typedField.a().in(Singleton.class);
    }
}
