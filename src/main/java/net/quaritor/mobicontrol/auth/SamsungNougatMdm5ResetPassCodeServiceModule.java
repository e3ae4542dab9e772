/*
 * Binds ResetPassCodeService to the Samsung Nougat implementation for Samsung MDM5, MDM55 and
 * MDM57 devices on Android N or later, under the "reset-passcode-service" module id.
 */
package net.quaritor.mobicontrol.auth;

import android.os.Build;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.BaseBindingsModule;
import app.modules.ContextMarker;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;

@ContextMarker
@DetectorGroup(Vendor2.SAMSUNG)
@RecipeGroup({
        DeviceModel2.SAMSUNG_MDM5,
        DeviceModel2.SAMSUNG_MDM55,
        DeviceModel2.SAMSUNG_MDM57
})
@VersionRange(min = Build.VERSION_CODES.N)
@ModuleId("reset-passcode-service")
public class SamsungNougatMdm5ResetPassCodeServiceModule extends BaseBindingsModule {

    @Override
    protected void configure() {
        // Unscoped binding, so each injection of ResetPassCodeService can get a new service
        // instance.
        bind(ResetPassCodeService.class).to(SamsungNougatMdm5ResetPassCodeService.class);
    }
}
