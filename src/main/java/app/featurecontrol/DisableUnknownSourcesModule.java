/*
 * Module for Android O (API 26) and later that adds UserManagerUnknownSourcesFeature to the
 * PolicyStep set qualified by FeatureSetBinding. Its VersionRange annotation keeps it off earlier
 * releases.
 */
package app.featurecontrol;

import android.os.Build;

import com.google.inject.AbstractModule;
import com.google.inject.multibindings.Multibinder;

import app.restrictions2.UserManagerUnknownSourcesFeature;
import app.modules.ModuleId;
import app.modules.ModuleMarker;
import app.modules.VersionRange;

@ModuleMarker
@VersionRange(min = Build.VERSION_CODES.O)
@ModuleId("disable-unknown-sources")
public class DisableUnknownSourcesModule extends AbstractModule {

    @Override
    protected void configure() {
        Multibinder<PolicyStep> multibinder =
                Multibinder.newSetBinder(binder(), PolicyStep.class, FeatureSetBinding.class);
        multibinder.addBinding().to(UserManagerUnknownSourcesFeature.class);
    }
}
