/*
 * Adds EnableForegroundServiceFeature to the FeatureSetBinding-qualified set of PolicyStep and
 * makes UnsupportedForegroundServiceFeature resolve to one shared ForegroundServiceSettingFeature.
 * It is tagged with a minimum of Build.VERSION_CODES.M (API 23) and the id
 * enable-foreground-service.
 */
package app.featurecontrol;

import android.os.Build;

import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;

import app.modules.BaseBindingsModule;
import app.modules.ModuleMarker;
import app.modules.ModuleId;
import app.modules.VersionRange;
import foregroundservice.EnableForegroundServiceFeature;
import foregroundservice.ForegroundServiceSettingFeature;
import foregroundservice.UnsupportedForegroundServiceFeature;

@ModuleMarker
@VersionRange(min = Build.VERSION_CODES.M)
@ModuleId(value = "enable-foreground-service")
public class ForegroundServiceModule2 extends BaseBindingsModule {

    @Override
    protected void configure() {
        // Guice merges the contributions of every installed module that uses this same type and
        // qualifier into one Set<PolicyStep>.
        final Multibinder<PolicyStep> binder = Multibinder.newSetBinder(binder(), PolicyStep.class, FeatureSetBinding.class);
        binder.addBinding().to(EnableForegroundServiceFeature.class);

        // The singleton scope belongs to the UnsupportedForegroundServiceFeature key, so a direct
        // injection of ForegroundServiceSettingFeature is not bound by it.
        bind(UnsupportedForegroundServiceFeature.class).to(ForegroundServiceSettingFeature.class).in(Singleton.class);
    }
}
