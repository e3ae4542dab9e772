/*
 * Guice module for managed modes on Android M and later that adds DisableElvoNiaFeature to the
 * FeatureSetBinding policy-step set; it binds no controller or command.
 */
package app.battery;

import android.os.Build;

import com.google.inject.AbstractModule;
import com.google.inject.multibindings.Multibinder;

import app.elvonia.DisableElvoNiaFeature;
import app.featurecontrol.FeatureSetBinding;
import app.featurecontrol.PolicyStep;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.VersionRange;

/**
 * Provides binding needed to disable doze mode.
 */
@ManagedModes
@VersionRange(min = Build.VERSION_CODES.M)
@ModuleId("disable-elvonia")
public class ElvoNiaStandardModule extends AbstractModule {
    @Override
    protected void configure() {
        // Multibinder merges this addition with other modules' additions to the same annotated
        // PolicyStep set.
        Multibinder.newSetBinder(binder(), PolicyStep.class,
                FeatureSetBinding.class)
                .addBinding()
                .to(DisableElvoNiaFeature.class);
    }
}
