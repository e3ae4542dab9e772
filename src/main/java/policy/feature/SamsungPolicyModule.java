/*
 * Adds the Samsung-only bindings to BasePolicyModule: names and codes for KNOX_CONTAINER and
 * KNOX_VPN_LINK, a code with no name for KNOX_CONTAINER_FEATURE_CONTROL, and
 * DEVICE_FEATURE_CONTROL. LOCKDOWN and VPN keep the base 406 and 411.
 */
package policy.feature;

import com.google.inject.multibindings.MapBinder;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

import static policy.feature.FeatureType.*;

@RecipeGroup(DeviceModel2.SAMSUNG_ELM)
@DetectorGroup(Vendor2.SAMSUNG)
@ModuleId("ds-reporting")
public class SamsungPolicyModule extends BasePolicyModule {
    @Override
    protected void bindPayloadStrings(final MapBinder<FeatureType, String> nameBinder) {
        super.bindPayloadStrings(nameBinder);
        nameBinder.addBinding(KNOX_CONTAINER).toInstance("knox_createcontainer");
        nameBinder.addBinding(KNOX_VPN_LINK).toInstance("apply VpnLink");
    }

    @Override
    protected void bindPayloadCodes(final MapBinder<FeatureType, Integer> codeBinder) {
        super.bindPayloadCodes(codeBinder);
        // BasePolicyModule leaves DEVICE_FEATURE_CONTROL unbound; this module uses 403, as
        // DeviceFeaturePolicyModule does, where the Android Enterprise models use 440.
        codeBinder.addBinding(DEVICE_FEATURE_CONTROL).toInstance(403);
        codeBinder.addBinding(KNOX_CONTAINER).toInstance(423);
        codeBinder.addBinding(KNOX_VPN_LINK).toInstance(426);
        codeBinder.addBinding(KNOX_CONTAINER_FEATURE_CONTROL).toInstance(429);
    }
}
