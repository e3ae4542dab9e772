/*
 * Module for one detector vendor on Android 5.0 (Lollipop) and later. It keeps every step
 * FeatureControlModule binds and adds AddUserBlockFeature after them.
 */
package app.featurecontrol;

import android.os.Build;

import com.google.inject.multibindings.Multibinder;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.ModuleMarker;
import app.modules.VersionRange;
import app.policy.Vendor2;
import device.control.AddUserBlockFeature;

/**
 * Pidion-specific overrides.
 */
@ModuleMarker
@VersionRange(min = Build.VERSION_CODES.LOLLIPOP)
@DetectorGroup(Vendor2.PIDION)
@ModuleId("feature-control")
public class PidionFeatureControlModule extends FeatureControlModule {

    @Override
    protected void addFeatureBindings(final Multibinder<PolicyStep> featureBinder) {
        // Without this super call, every step the base module binds would be missing from this
        // vendor's set.
        super.addFeatureBindings(featureBinder);
        featureBinder.addBinding().to(AddUserBlockFeature.class);
    }
}
