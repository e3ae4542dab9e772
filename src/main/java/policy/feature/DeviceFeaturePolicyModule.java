/*
 * Base payload bindings plus DEVICE_FEATURE_CONTROL at 403, keeping the default LOCKDOWN 406 and
 * VPN 411; it carries no model or vendor group annotations.
 */
package policy.feature;

import com.google.inject.multibindings.MapBinder;

import app.modules.ModuleId;
import app.modules.ServiceMarker;

import static policy.feature.FeatureType.*;

@ServiceMarker
@ModuleId("ds-reporting")
public class DeviceFeaturePolicyModule extends BasePolicyModule {
    @Override
    protected void bindPayloadCodes(final MapBinder<FeatureType, Integer> codeBinder) {
        super.bindPayloadCodes(codeBinder);
        codeBinder.addBinding(DEVICE_FEATURE_CONTROL).toInstance(403);
    }
}
