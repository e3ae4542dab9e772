package app.featurecontrol;

import com.google.inject.multibindings.Multibinder;

import app.monitor.FeatureStateMonitor;
import app.monitor.FeatureStateMonitorImpl;
import app.modules.ModuleId;
import app.modules.ModuleMarker;
import net.quaritor.mobicontrol.featurecontrol.feature.application.Enterprise40DisableNfcFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.bluetooth.Enterprise40DisableBtHeadsetProfileFeature;
import app.extras.ExtraFeature;

@ModuleMarker
@ModuleId("feature-control")
public class FeatureControlModule extends BaseFeatureModule {

    @Override
    protected void addFeatureBindings(Multibinder<PolicyStep> binder) {
        // Calling super first keeps the base features ahead of these in the set's order.
        super.addFeatureBindings(binder);
        bind(FeatureStateMonitor.class).to(FeatureStateMonitorImpl.class);

        binder.addBinding().to(Enterprise40DisableNfcFeature.class);
        binder.addBinding().to(Enterprise40DisableBtHeadsetProfileFeature.class);
        addFeatureControlExtras(binder);
    }

    /**
     * Hook: an override that skips super drops ExtraFeature from the set.
     */
    protected void addFeatureControlExtras(Multibinder<PolicyStep> binder) {
        binder.addBinding().to(ExtraFeature.class);
    }
}
