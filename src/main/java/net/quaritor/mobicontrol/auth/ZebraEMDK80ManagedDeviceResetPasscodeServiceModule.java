/*
 * Reset pass code module for Zebra EMDK devices in managed-device or COPE managed-device mode from
 * Android O up, detected under the Google vendor group. It inherits everything from
 * Afw80ManagedDeviceResetPassCodeServiceModule except the listener hook. There it binds
 * ZebraPasswordResetTokenListener as a singleton.
 */
package net.quaritor.mobicontrol.auth;

import android.os.Build;

import com.google.inject.Singleton;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.ManagedModes;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.modules.DetectorGroup;
import app.modules.ModuleId;

@ManagedModes(value = {DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_DEVICE})
@RecipeGroup(DeviceModel2.ZEBRA_EMDK)
@VersionRange(min = Build.VERSION_CODES.O)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("reset-passcode-service")
public final class ZebraEMDK80ManagedDeviceResetPasscodeServiceModule extends Afw80ManagedDeviceResetPassCodeServiceModule {
    @Override
    protected void bindPasswordResetTokenListener() {
        this.bind(ZebraPasswordResetTokenListener.class).in(Singleton.class);
    }
}
