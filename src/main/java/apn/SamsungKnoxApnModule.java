/*
 * Subclass of SamsungApnModule tagged with another recipe group. It inherits the validator
 * bindings and re-declares the same ApnManager binding as its parent, so its bindings match that
 * parent.
 */
package apn;

import com.google.inject.Singleton;

import app.knox.KnoxApnManager;
import app.modules.DetectorGroup;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@ManagedModes({DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_DEVICE})
@RecipeGroup(DeviceModel2.SAMSUNG_KNOX34)
@DetectorGroup({Vendor2.SAMSUNG, Vendor2.GOOGLE})
@ModuleId("apn")
public class SamsungKnoxApnModule extends SamsungApnModule {
    @Override
    protected void configureApnManager() {
        bind(ApnManager.class).to(KnoxApnManager.class).in(Singleton.class);
    }
}
