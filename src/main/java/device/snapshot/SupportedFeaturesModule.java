/*
 * Extends the base supported-feature set for Google managed devices and profiles: it keeps the
 * base features, adds SAFETY_NET_V1, then adds BTE only when BteSupportPolicy reports support.
 */
package device.snapshot;

import com.google.inject.multibindings.Multibinder;

import account.BteSupportPolicy;
import app.agent.ProvisioningType;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@DetectorGroup({Vendor2.GOOGLE})
@RecipeGroup({DeviceModel2.AFW_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_PROFILE})
@ModuleId("supported-features")
public class SupportedFeaturesModule extends SupportedFeaturesModuleBase {
    @Override
    public void bindSupportedFeatures(Multibinder<ProvisioningType> multibinder) {
        super.bindSupportedFeatures(multibinder);
        multibinder.addBinding().toInstance(ProvisioningType.SAFETY_NET_V1);
        bindConditionalFeatures(multibinder);
    }

    public void bindConditionalFeatures(Multibinder<ProvisioningType> multibinder) {
        // This check runs once while the module configures, so the BTE entry reflects support at
        // injector creation and not any later change.
        if (BteSupportPolicy.Companion.isSupported()) {
            multibinder.addBinding().toInstance(ProvisioningType.BTE);
        }
    }
}
