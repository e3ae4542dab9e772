/*
 * Reset-passcode module for managed and COPE managed devices on Android O or later from Google. It
 * keeps the token-based reset bindings and swaps in the Afw80 screen passcode manager.
 */
package net.quaritor.mobicontrol.auth;

import android.os.Build;

import com.google.inject.Singleton;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;

@RecipeGroup({DeviceModel2.AFW_MANAGED_DEVICE, DeviceModel2.AFW_COPE_MANAGED_DEVICE })
@VersionRange(min = Build.VERSION_CODES.O)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("reset-passcode-service")
public class Afw80ManagedDeviceResetPassCodeServiceModule extends TokenResetPassCodeServiceModule {

    @Override
    void bindScreenPasscodeManager() {
        // ScreenPasscodeManager resolves to one shared Afw80ScreenPassCodeManager.
        bind(ScreenPasscodeManager.class).to(Afw80ScreenPassCodeManager.class).in(Singleton.class);
    }
}
