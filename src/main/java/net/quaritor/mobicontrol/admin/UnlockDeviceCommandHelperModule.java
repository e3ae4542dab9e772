/*
 * Guice module for managed devices from Android O upward that registers UnlockDeviceCommandHelper
 * and ScreenUnlockHelper as singletons. Both are bound through their TypeLiteral subclasses and
 * have no separate implementation class.
 */
package net.quaritor.mobicontrol.admin;

import android.os.Build;

import com.google.inject.Singleton;

import binding.BindingWrapper;

import dev.misfitlabs.kotlinguice4.KotlinModule;

import app.policy.DeviceModel2;

import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.modules.ModuleId;

@RecipeGroup(DeviceModel2.AFW_MANAGED_DEVICE)
@VersionRange(min = Build.VERSION_CODES.O)
@ModuleId("unlock-device-command-helper")
public final class UnlockDeviceCommandHelperModule extends KotlinModule {
    @Override
    protected void configure() {
        // The bound builder is unwrapped with getDelegate() so that Guice's own
        // in(Singleton.class) scoping can be applied to it.
        new BindingWrapper<>(getKotlinBinder().bind(new UnlockDeviceCommandHelperTypeLiteral())).getDelegate().in(Singleton.class);
        new BindingWrapper<>(getKotlinBinder().bind(new ScreenUnlockHelperTypeLiteral())).getDelegate().in(Singleton.class);
    }
}
