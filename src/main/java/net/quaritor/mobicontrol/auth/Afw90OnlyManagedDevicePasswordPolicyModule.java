/*
 * Guice module for managed devices on Android 9 only that reuses the generic password policy
 * bindings and changes just the notification manager.
 */
package net.quaritor.mobicontrol.auth;

import android.os.Build;

import com.google.inject.Singleton;

import app.policy.DeviceModel2;

import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;

@RecipeGroup(DeviceModel2.AFW_MANAGED_DEVICE)
@VersionRange(min = Build.VERSION_CODES.P, max = Build.VERSION_CODES.P)
@ModuleId("auth-password-policy")
public class Afw90OnlyManagedDevicePasswordPolicyModule extends GenericAuthPasswordPolicyModule {

    /**
     * Every request for PasswordPolicyNotificationManager gets one shared Android 9 instance.
     */
    @Override
    protected void bindPolicyNotificationManager() {
        bind(PasswordPolicyNotificationManager.class).to(Afw90PasswordPolicyNotificationManager.class).in(Singleton.class);
    }
}
