/*
 * Extends SupportedFeaturesModule under the same "supported-features" id for API 35 and later,
 * also covering managed profiles. After the parent's conditional features, it adds ESIM_POLICY
 * when the package manager reports the eUICC telephony feature.
 */
package device.snapshot;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.inject.multibindings.Multibinder;

import app.agent.ProvisioningType;
import kotlin.jvm.internal.Intrinsics;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup({DeviceModel2.AFW_MANAGED_DEVICE,
    DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE,
    DeviceModel2.AFW_MANAGED_PROFILE})
@VersionRange(min = Build.VERSION_CODES.VANILLA_ICE_CREAM)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("supported-features")
public final class SupportedFeaturesApi35 extends SupportedFeaturesModule {

    // Needed at configuration time to query the package manager; supplied only through the
    // constructor.
    private final Context context;

    @Override
    public void bindConditionalFeatures(Multibinder<ProvisioningType> supportedFeaturesBinder) {
        Intrinsics.checkNotNullParameter(supportedFeaturesBinder, "supportedFeaturesBinder");
        // The parent's conditional features are bound first; this override only adds to them.
        super.bindConditionalFeatures(supportedFeaturesBinder);

        // The feature check runs once, when the module is configured, so the binding reflects the
        // device at that moment.
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY_EUICC)) {
            supportedFeaturesBinder.addBinding().toInstance(ProvisioningType.ESIM_POLICY);
        }
    }

    public SupportedFeaturesApi35(Context context) {
        super();
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }

}
