/*
 * For plain managed devices on Android O or later from Google, binds the COPE managed-device
 * handler type to its no-op implementation through the Kotlin binder. COPE password handling
 * therefore does nothing on these devices.
 */
package net.quaritor.mobicontrol.auth;

import android.os.Build;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.binding.KotlinBindingModule;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;

import binding.BindingWrapper;

@RecipeGroup(DeviceModel2.AFW_MANAGED_DEVICE)
@VersionRange(min = Build.VERSION_CODES.O)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("cope-auth-password-policy")
public final class Afw80NoopCopeManagedDeviceAuthModule extends KotlinBindingModule {
    @Override
    protected void configure() {
        // Both generic types are given as TypeLiteral subclasses, and the binding is wrapped in
        // BindingWrapper to get at the binder call that links the handler to the no-op class.
        new BindingWrapper<>(getKotlinBinder().bind(new CopeManagedDeviceHandlerTypeLiteral())).getDelegate().to(new NoopCopeHandlerTypeLiteral());
    }
}
