/*
 * Reuses SamsungLegacyModule for the SAMSUNG_MDM5, SAMSUNG_MDM55 and SAMSUNG_MDM57 recipes and
 * adds BasePasswordPolicy through the bindExtraPolicies hook. Unlike the parent, its managed-mode
 * list leaves out AFW_ORGANIZATION_OWNED_MANAGED_PROFILE.
 */
package garvanix;

import android.app.enterprise.BasePasswordPolicy;
import android.app.enterprise.EnterpriseDeviceManager;
import android.content.Context;

import app.modules.ContextMarker;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;

@ManagedModes({
        DeviceModel2.AFW_COPE_MANAGED_DEVICE,
        DeviceModel2.AFW_MANAGED_DEVICE,
})
@ContextMarker
@RecipeGroup({
        DeviceModel2.SAMSUNG_MDM5,
        DeviceModel2.SAMSUNG_MDM55,
        DeviceModel2.SAMSUNG_MDM57
})
@ModuleId("samsung-core-legacy")
public class SamsungLegacyPasswordModule extends SamsungLegacyModule {

    public SamsungLegacyPasswordModule(Context context) {
        super(context);
    }

    @Override
    protected void bindExtraPolicies(EnterpriseDeviceManager edm) {
        super.bindExtraPolicies(edm);

        // edm is the manager the parent already bound, so the password policy comes from that same
        // object.
        bind(BasePasswordPolicy.class).toInstance(edm.getBasePasswordPolicy());
    }
}
