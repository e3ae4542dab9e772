/*
 * Guice module that adds RoamingSyncFeature to the PolicyStep feature set and binds AutoSyncPolicy
 * as a singleton.
 */
package app.featurecontrol;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import net.quaritor.mobicontrol.featurecontrol.policies.AutoSyncPolicy;
import roamingsync.RoamingSyncFeature;

@ManagedModes
@ModuleId("disable-roaming-sync-feature")
public class DisableRoamingSyncModule extends AbstractModule {
    /**
     * Protected hook receiving the set binder from configure; subclasses can override it to change
     * the roaming sync bindings.
     */
    protected void bindRoamingSyncFeatures(Multibinder<PolicyStep> bindings) {
        bind(AutoSyncPolicy.class).in(Singleton.class);
        bindings.addBinding().to(RoamingSyncFeature.class);
    }

    @Override
    protected void configure() {
        bindRoamingSyncFeatures(Multibinder.newSetBinder(binder(), PolicyStep.class, FeatureSetBinding.class));
    }
}
