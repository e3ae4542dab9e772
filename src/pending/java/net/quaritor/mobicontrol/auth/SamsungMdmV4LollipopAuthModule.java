/*
 * Same auth bindings as the MDM V4 module for the same Samsung recipe groups, limited to Lollipop
 * or later. Only the password policy manager binding is changed.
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

@DetectorGroup(Vendor2.SAMSUNG)
@RecipeGroup({
        DeviceModel2.SAMSUNG_MDM4,
        DeviceModel2.SAMSUNG_MDM401,
        DeviceModel2.SAMSUNG_MDM5,
        DeviceModel2.SAMSUNG_MDM55,
        DeviceModel2.SAMSUNG_MDM57
})
@VersionRange(min = Build.VERSION_CODES.LOLLIPOP)
@ModuleId("auth")
public class SamsungMdmV4LollipopAuthModule extends SamsungMdmV4AuthModule {

    @Override
    protected void bindPasswordPolicyManager() {
        // Replaces the parent's choice, so these devices use the manager that raises an unlimited
        // wipe count to Integer.MAX_VALUE.
        bind(PasswordPolicyManager.class).to(SamsungLollipopMdmV4PasswordPolicyManager.class).in(Singleton.class);
    }
}
