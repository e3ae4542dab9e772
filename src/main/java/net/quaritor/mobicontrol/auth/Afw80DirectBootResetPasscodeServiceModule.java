/*
 * Binds ResetPassCodeService to the direct-boot token service for managed device, managed profile,
 * COPE managed device and organization-owned managed profile models on Android O or later from
 * Google.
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

@RecipeGroup({DeviceModel2.AFW_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_PROFILE, DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE})
@VersionRange(min = Build.VERSION_CODES.O)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("direct-boot-reset-passcode-service")
public class Afw80DirectBootResetPasscodeServiceModule extends GenericDirectBootResetPasscodeServiceModule {

    @Override
    protected void configure() {
        // configure is overridden without calling super, so this single binding is all this module
        // adds.
        bind(ResetPassCodeService.class).to(Afw80DirectBootResetPassCodeService.class).in(Singleton.class);
    }
}
