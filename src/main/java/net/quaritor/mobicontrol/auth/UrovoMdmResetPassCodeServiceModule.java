/*
 * Binds ResetPassCodeService to UrovoMdmResetPassCodeService for the UROVO_MDM1 recipe group on
 * Urovo devices from Android N up, under module id "reset-passcode-service", the same id used by
 * other reset-service modules.
 */
package net.quaritor.mobicontrol.auth;

import android.os.Build;

import com.google.inject.AbstractModule;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.modules.DetectorGroup;
import app.modules.ModuleId;

@RecipeGroup(DeviceModel2.UROVO_MDM1)
@VersionRange(min = Build.VERSION_CODES.N)
@DetectorGroup(Vendor2.UROVO)
@ModuleId("reset-passcode-service")
public class UrovoMdmResetPassCodeServiceModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(ResetPassCodeService.class).to(UrovoMdmResetPassCodeService.class);
    }
}
