/*
 * For the listed SOTI recipe groups at API 21 or higher, it binds a NetworkPolicyClient and adds
 * SotiSyveTro111DisableBackgroundDataFeature to the FeatureSetBinding policy-step set. The context
 * is taken at construction, so the module must be created with one before the injector is built.
 */
package app.featurecontrol;

import app.policy.DeviceModel2;
import static app.policy.DeviceModel2.*;

import android.content.Context;

import com.google.inject.multibindings.Multibinder;

import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.network.policy.NetworkPolicyClient;
import net.quaritor.mobicontrol.feature.application.SotiSyveTro111DisableBackgroundDataFeature;

@ManagedModes
@RecipeGroup({SOTI_ANDROID_PLUS_MDM_111, SOTI_ANDROID_PLUS_MDM_112, SOTI_ANDROID_PLUS_MDM_113,
        SOTI_ANDROID_PLUS_MDM_115, SOTI_ANDROID_PLUS_MDM_116, SOTI_ANDROID_PLUS_MDM_119, SOTI_ANDROID_PLUS_MDM_124, SOTI_ANDROID_PLUS_MDM_127})
@VersionRange(min = 21)
@ModuleId("disable-background-data")
public class DisableBackgroundDataModule2 extends BaseBindingsModule {
    private final Context context;

    public DisableBackgroundDataModule2(final Context context) {
        this.context = context;
    }

    @Override
    protected void configure() {
        final Multibinder<PolicyStep> multibinder = Multibinder.newSetBinder(binder(), PolicyStep.class, FeatureSetBinding.class);
        // One client is created while the module is configured and shared by every injection;
        // toInstance gives it no scope and no lazy creation.
        bind(NetworkPolicyClient.class).toInstance(new NetworkPolicyClient(context));
        multibinder.addBinding().to(SotiSyveTro111DisableBackgroundDataFeature.class);
    }

}
