/*
 * Guice module for managed devices on Google hardware from Android O that declares the supported
 * provisioning types: everything the base module binds, plus COPE.
 */
package device.snapshot;

import android.os.Build;

import com.google.inject.multibindings.Multibinder;

import app.agent.ProvisioningType;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup(DeviceModel2.AFW_MANAGED_DEVICE)
@VersionRange(min = Build.VERSION_CODES.O)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("supported-features")
public class CopeSupportedFeaturesModule extends SupportedFeaturesModule {
    @Override
    public void bindSupportedFeatures(Multibinder<ProvisioningType> supportedFeaturesBinder) {
        // Calling super first keeps the base provisioning types in the multibound set, so COPE is
        // only an addition.
        super.bindSupportedFeatures(supportedFeaturesBinder);
        supportedFeaturesBinder.addBinding().toInstance(ProvisioningType.COPE);
    }
}
