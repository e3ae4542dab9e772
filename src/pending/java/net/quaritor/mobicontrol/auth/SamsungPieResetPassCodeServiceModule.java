/*
 * Token-based reset passcode module for Samsung MDM 5.7 devices on Android P or later. It changes
 * only the screen passcode manager binding, using the ELM-backed Samsung Pie implementation.
 */
package net.quaritor.mobicontrol.auth;

import android.os.Build;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.knox.container.SamsungPieElmScreenPasscodeManager;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;

@RecipeGroup({
        DeviceModel2.SAMSUNG_MDM57
})
@VersionRange(min = Build.VERSION_CODES.P)
@DetectorGroup(Vendor2.SAMSUNG)
@ModuleId("reset-passcode-service")
public class SamsungPieResetPassCodeServiceModule extends TokenResetPassCodeServiceModule {

    @Override
    void bindScreenPasscodeManager() {
        // A singleton binding, so every consumer of ScreenPasscodeManager in this module shares
        // one instance.
        bind(ScreenPasscodeManager.class).to(SamsungPieElmScreenPasscodeManager.class).in(Singleton.class);
    }
}
