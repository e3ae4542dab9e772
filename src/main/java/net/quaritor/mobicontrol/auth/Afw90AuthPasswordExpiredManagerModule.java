/*
 * Guice module for Android 9 and later Google managed devices that supplies the Android 9
 * expired-password manager through the base module's binding hook.
 */
package net.quaritor.mobicontrol.auth;

import android.os.Build;

import com.google.inject.Singleton;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.DetectorGroup;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.VersionRange;

@ManagedModes({ DeviceModel2.AFW_MANAGED_DEVICE })
@VersionRange(min = Build.VERSION_CODES.P)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("auth-force-password-expired")
public final class Afw90AuthPasswordExpiredManagerModule extends AfwAuthPasswordExpiredManagerModule {

    // Overrides the hook so that AuthPasswordExpiredManager resolves to one shared
    // Afw90AuthPasswordExpiredManager.
    @Override
    public void bindAuthPasswordExpiredManager() {
        bind(AuthPasswordExpiredManager.class).to(Afw90AuthPasswordExpiredManager.class).in(Singleton.class);
    }
}
