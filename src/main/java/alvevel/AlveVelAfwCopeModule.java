/*
 * Reuses the policy module's bindings, including the AlveVelManager binding, but swaps the
 * @AlveVelBinding PayloadManager from AlveVelMonitor to AlveVelPolicyProcessor, so this variant
 * forwards the policy to the outside agent instead of tracking connectivity itself.
 */
package alvevel;

import android.os.Build;

import app.feature.PayloadManager;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup(DeviceModel2.AFW_COPE_MANAGED_PROFILE)
@VersionRange(min = Build.VERSION_CODES.O)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("alvevel_policy")
public class AlveVelAfwCopeModule extends AlveVelPolicyModule {

    @Override
    protected void bindPolicyProcessor() {
        bind(PayloadManager.class)
                .annotatedWith(AlveVelBinding.class)
                .to(AlveVelPolicyProcessor.class);
    }
}
