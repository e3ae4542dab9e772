/*
 * Guice module that extends SupportedFeaturesModule but gives its bindConditionalFeatures hook an
 * empty body, so it adds nothing to the multibinder through that hook. Its annotations tie it to
 * the Vendor2.GOOGLE detector group, the AFW_COPE_MANAGED_PROFILE recipe and Android O or later.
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

@VersionRange(min = Build.VERSION_CODES.O)
@ModuleId("supported-features")
@DetectorGroup(Vendor2.GOOGLE)
@RecipeGroup(DeviceModel2.AFW_COPE_MANAGED_PROFILE)
public final class AfwCopeProfileSupportedFeaturesModule extends SupportedFeaturesModule {
	@Override
	public void bindConditionalFeatures(Multibinder<ProvisioningType> supportedFeaturesBinder) {
		// No additional features are bound for this configuration.
	}
}
