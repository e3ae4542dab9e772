/*
 * Guice module for the AFW_COPE_MANAGED_DEVICE recipe on Android O or later. It extends
 * CopeSupportedFeaturesModule and overrides bindSupportedFeatures with an empty body, so nothing
 * reaches the multibinder through that hook.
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

@RecipeGroup(DeviceModel2.AFW_COPE_MANAGED_DEVICE)
@VersionRange(min = Build.VERSION_CODES.O)
@ModuleId("supported-features")
@DetectorGroup(Vendor2.GOOGLE)
public final class AfwCopeSupportedFeaturesModule extends CopeSupportedFeaturesModule {
	@Override
	public void bindSupportedFeatures(Multibinder<ProvisioningType> supportedFeaturesBinder) {
		// No additional features are bound for this configuration.
	}
}
