package app.featurecontrol;

import android.os.Build;

import com.google.inject.multibindings.Multibinder;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import app.restrictions2.SonyUnknownSourcesControl;
import app.restrictions2.UnknownSourcesFeature;
import app.restrictions2.UnknownSourcesManager;

/**
 * Same feature step as the Galmerio module, with UnknownSourcesManager bound to the Sony control
 * instead. It needs version 16 or later, and only one manager binding may exist per injector.
 */
@RecipeGroup({DeviceModel2.SONY_MDM3, DeviceModel2.SONY_MDM4, DeviceModel2.SONY_MDM7, DeviceModel2.SONY_MDM71, DeviceModel2.SONY_MDM8})
@VersionRange(min = Build.VERSION_CODES.JELLY_BEAN)
@DetectorGroup(Vendor2.SONY)
@ModuleId("disable-unknown-sources")
public class SonyUnknownSourcesModule extends FeatureSetModule2 {

    @Override
    protected void addFeatures(Multibinder<PolicyStep> features) {

        features.addBinding().to(UnknownSourcesFeature.class);
    }

    @Override
    protected void bindServices() {

        bind(UnknownSourcesManager.class).to(SonyUnknownSourcesControl.class);
    }
}
