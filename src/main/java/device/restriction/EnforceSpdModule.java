/*
 * Guice module that adds EnforceSpdFeature to the PolicyStep set bound under the FeatureSetBinding
 * annotation. It also binds SPDControlPolicy to the instance obtained from the Knox
 * EnterpriseDeviceManager for the given context. The class annotations tie the module to a Samsung
 * detector and recipe group and cap the platform version at O_MR1.
 */
package device.restriction;

import android.content.Context;
import android.os.Build;

import com.google.inject.AbstractModule;
import com.google.inject.multibindings.Multibinder;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.restriction.SPDControlPolicy;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import app.featurecontrol.FeatureSetBinding;
import app.featurecontrol.PolicyStep;

@RecipeGroup(DeviceModel2.SAMSUNG_MDM57)
@VersionRange(max = Build.VERSION_CODES.O_MR1)
@DetectorGroup(Vendor2.SAMSUNG)
@ModuleId("enforce-spd-feature")
public class EnforceSpdModule extends AbstractModule {
    private final Context context;

    public EnforceSpdModule(Context context) {
        this.context = context;
    }

    @Override
    protected void configure() {
        // Multibinder lets other modules contribute to the same annotated PolicyStep set, so this
        // adds one element rather than replacing the set.
        Multibinder<PolicyStep> featureControlSteps = Multibinder.newSetBinder(binder(), PolicyStep.class, FeatureSetBinding.class);
        featureControlSteps.addBinding().to(EnforceSpdFeature.class);

        // The policy is fetched once, while configure runs, and that single object is injected
        // wherever SPDControlPolicy is needed.
        final EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(context);
        bind(SPDControlPolicy.class).toInstance(edm.getSPDControlPolicy());
    }
}
