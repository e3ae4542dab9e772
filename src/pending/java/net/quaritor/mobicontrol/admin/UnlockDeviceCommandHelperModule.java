package net.quaritor.mobicontrol.admin;

import android.os.Build;

import com.google.inject.Singleton;

import binder.BindingBuilderWrapper;

import injection.KotlinBinderModule;

import app.policy.DeviceModel2;

import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.modules.ModuleId;

@RecipeGroup(DeviceModel2.AFW_MANAGED_DEVICE)
@VersionRange(min = Build.VERSION_CODES.O)
@ModuleId("unlock-device-command-helper")
public final class UnlockDeviceCommandHelperModule extends KotlinBinderModule {
    @Override
    protected void configure() {
        // The TypeLiteral subclasses act as binding keys. Both helpers are bound in singleton
        // scope, and the module is declared for Android O (API 26) and up.
        new BindingBuilderWrapper<>(getKotlinBinder().bind(new UnlockDeviceCommandHelperTypeLiteral())).toCancel().in(Singleton.class);
        new BindingBuilderWrapper<>(getKotlinBinder().bind(new ScreenUnlockHelperTypeLiteral())).toCancel().in(Singleton.class);
    }
}
