/*
 * Keeps the module id and, through the inherited configure, the command binding of
 * DefaultApplicationsModule55. Only the manager binding changes, to
 * ExtendedDefaultApplicationManager, which knows two more task names. It applies to the
 * SAMSUNG_MDM57 recipe group instead of SAMSUNG_MDM55.
 */
package app.lockdown3;

import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

/**
 * The default applications module using the extended default application manager
 */
@ManagedModes(
        DeviceModel2.AFW_MANAGED_DEVICE
)
@RecipeGroup(
        DeviceModel2.SAMSUNG_MDM57
)
@DetectorGroup({
        Vendor2.SAMSUNG,
        Vendor2.GOOGLE
})
@ModuleId("default-applications")
public class DefaultApplicationsModule57 extends DefaultApplicationsModule55 {

    @Override
    protected void bindDefaultApplicationManager() {
        bind(DefaultApplicationManager.class).to(ExtendedDefaultApplicationManager.class).in(Singleton.class);
    }

}
