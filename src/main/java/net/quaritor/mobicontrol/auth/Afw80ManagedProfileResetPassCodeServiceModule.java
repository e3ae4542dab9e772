/*
 * Token-based reset-passcode module for the three managed profile models on Android O or later. It
 * overrides the token listener and screen passcode manager and binds the Android reset-password
 * command helper.
 */
package net.quaritor.mobicontrol.auth;

import android.os.Build;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.auth.command.AndroidResetPasswordCommandHelper;
import net.quaritor.mobicontrol.auth.command.ResetPasswordCommandHelper;

import app.policy.DeviceModel2;

import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;

@RecipeGroup({DeviceModel2.AFW_MANAGED_PROFILE, DeviceModel2.AFW_COPE_MANAGED_PROFILE, DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE})
@VersionRange(min = Build.VERSION_CODES.O)
@ModuleId("reset-passcode-service")
public class Afw80ManagedProfileResetPassCodeServiceModule extends TokenResetPassCodeServiceModule {

    @Override
    protected void bindPasswordResetTokenListener() {
        // The listener is bound as a singleton of its own concrete class, not behind an interface.
        bind(Afw80PasswordResetTokenListener.class).in(Singleton.class);
    }

    @Override
    void bindScreenPasscodeManager() {
        bind(ScreenPasscodeManager.class).to(Afw80ScreenPassCodeManager.class).in(Singleton.class);
    }

    @Override
    protected void configure() {
        // The inherited bindings are made first and the helper bindings are added after them.
        super.configure();

        // The interface resolves to the concrete helper, and the next line makes that helper a
        // singleton, so every injection shares one instance.
        bind(ResetPasswordCommandHelper.class).to(AndroidResetPasswordCommandHelper.class);
        bind(AndroidResetPasswordCommandHelper.class).in(Singleton.class);
    }
}
