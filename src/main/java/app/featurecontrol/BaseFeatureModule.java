/*
 * Fixes the order in which feature bindings are added. The storage hook runs first, then the
 * policy features, then the two Wi-Fi features, then the extras, which by default add the
 * remove-agent feature.
 */
package app.featurecontrol;

import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;
import featurecontrol.DisableRemoveAgentFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.wifi.DisableWifiChangesFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.wifi.DisableWifiProfilesFeature;

public abstract class BaseFeatureModule extends CommonFeatureModule {

    @Override
    protected void addFeatureBindings(Multibinder<PolicyStep> binder) {
        // Runs before any feature is added; it is empty here and subclasses may override it.
        bindFeatureStorage();
        addPolicyFeatures(binder);
        binder.addBinding().to(DisableWifiProfilesFeature.class);
        binder.addBinding().to(DisableWifiChangesFeature.class);

        addExtraFeatures(binder);
    }

    protected void bindFeatureStorage() {
    }

    /**
     * An override that does not call super leaves out DisableRemoveAgentFeature.
     */
    protected void addExtraFeatures(Multibinder<PolicyStep> binder) {
        binder.addBinding().to(DisableRemoveAgentFeature.class);
    }

    protected void addPolicyFeatures(Multibinder<PolicyStep> binder) {
    }
}
