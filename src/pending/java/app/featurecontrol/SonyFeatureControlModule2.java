/*
 * Keeps every step SonyFeatureControlModule adds and appends two singleton ones:
 * MdmUsbDebuggingFeature and SonyMassStorageFeature. It is tagged with SONY_MDM3, Vendor2.SONY, a
 * minimum API level of 16 and the id feature-control.
 */
package app.featurecontrol;

import app.policy.DeviceModel2;
import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.Vendor2;
import featurecontrol.restrictions.SonyMassStorageFeature;
import galberia.feature.MdmUsbDebuggingFeature;

@RecipeGroup({
    DeviceModel2.SONY_MDM3
})
@VersionRange(min = 16)
@DetectorGroup(Vendor2.SONY)
@ModuleId(value = "feature-control")
public class SonyFeatureControlModule2 extends SonyFeatureControlModule {

    @Override
    protected void addFeatureBindings(final Multibinder<PolicyStep> binder) {
        // The inherited steps are added first; the two below follow them, each scoped Singleton.
        super.addFeatureBindings(binder);

        binder.addBinding().to(MdmUsbDebuggingFeature.class).in(Singleton.class);
        binder.addBinding().to(SonyMassStorageFeature.class).in(Singleton.class);
    }
}
