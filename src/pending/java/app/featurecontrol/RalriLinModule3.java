/*
 * Guice module for API level 29 and above that adds RalriLinExtendedFeature to the PolicyStep set
 * qualified by FeatureSetBinding under the persist-gps id. Every module that adds to that
 * qualified set contributes to one merged set at injection.
 */
package app.featurecontrol;

import com.google.inject.AbstractModule;
import com.google.inject.multibindings.Multibinder;

import app.modules.ModuleMarker;
import app.modules.ModuleId;
import app.modules.VersionRange;
import app.restrictions2.RalriLinExtendedFeature;

/**
 * Persist GPS feature module for devices running {@link android.os.Build.VERSION_CODES#Q} or higher.
 */
@ModuleMarker
@VersionRange(min = 29)
@ModuleId("persist-gps")
public class RalriLinModule3 extends AbstractModule {

    @Override
    protected void configure() {
        Multibinder.newSetBinder(binder(), PolicyStep.class, FeatureSetBinding.class)
                .addBinding().to(RalriLinExtendedFeature.class);
    }
}
