/*
 * Auth module for Samsung MDM 4 through 5.7 recipe groups. It adds singleton bindings for the MDM
 * policy storage and the Samsung V4 policy helper on top of the base auth bindings.
 */
package net.quaritor.mobicontrol.auth;

import com.google.inject.Singleton;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;

@DetectorGroup(Vendor2.SAMSUNG)
@RecipeGroup({
        DeviceModel2.SAMSUNG_MDM4,
        DeviceModel2.SAMSUNG_MDM401,
        DeviceModel2.SAMSUNG_MDM5,
        DeviceModel2.SAMSUNG_MDM55,
        DeviceModel2.SAMSUNG_MDM57
})
@ModuleId("auth")
public class SamsungMdmV4AuthModule extends BaseAuthModule {

    @Override
    protected void configure() {
        super.configure();

        bind(BasePasswordPolicyStorage.class).to(MdmPasswordPolicyStorage.class).in(Singleton.class);
        bind(PasswordPolicyHelper.class).to(SamsungMdmV4PasswordPolicyHelper.class).in(Singleton.class);
        // Routed through an overridable method so subclasses can swap the policy manager while
        // keeping the other bindings.
        bindPasswordPolicyManager();
    }

    // Default choice for this module: one shared MdmV4PasswordPolicyManager.
    protected void bindPasswordPolicyManager() {
        bind(PasswordPolicyManager.class).to(MdmV4PasswordPolicyManager.class).in(Singleton.class);
    }
}
