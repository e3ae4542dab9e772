/*
 * Lockdown module selected for the listed LG MDM recipes under the LG detector group. Its only
 * change is in bindPolicies, which makes the lockdown listener a singleton LgStatusBarController.
 */
package lockdown;

import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.ModuleMarker;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@ModuleMarker
@RecipeGroup({DeviceModel2.LG_MDM23, DeviceModel2.LG_MDM31, DeviceModel2.LG_MDM621})
@DetectorGroup(Vendor2.LG)
@ModuleId("lockdown")
public class LgLockdownModule3 extends LgLockdownModule {
    @Override
    protected void bindPolicies() {
        bind(LockdownListener.class).to(LgStatusBarController.class).in(Singleton.class);
    }
}
