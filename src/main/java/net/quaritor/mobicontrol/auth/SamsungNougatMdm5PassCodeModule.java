/*
 * Reuses the default passcode module's bindings unchanged for Samsung devices in the MDM5, MDM55
 * and MDM57 recipe groups running Android N or later, under the "passcode" module id.
 */
package net.quaritor.mobicontrol.auth;

import android.os.Build;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;

@DetectorGroup(Vendor2.SAMSUNG)
@RecipeGroup({
        DeviceModel2.SAMSUNG_MDM5,
        DeviceModel2.SAMSUNG_MDM55,
        DeviceModel2.SAMSUNG_MDM57
})
@VersionRange(min = Build.VERSION_CODES.N)
@ModuleId("passcode")
public class SamsungNougatMdm5PassCodeModule extends DefaultPassCodeModule {
}
