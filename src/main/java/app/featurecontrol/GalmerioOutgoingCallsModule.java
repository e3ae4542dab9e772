/*
 * Adds DisableBtOutgoingCallsFeature to the FeatureSetBinding set of policy steps for the Galmerio
 * MDM2 and MDM3 recipe groups on Kyocera- or Galmerio-detected devices.
 */
package app.featurecontrol;

import com.google.inject.AbstractModule;
import com.google.inject.multibindings.Multibinder;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.ServiceMarker;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@ServiceMarker
@RecipeGroup({DeviceModel2.GALMERIO_MDM2, DeviceModel2.GALMERIO_MDM3})
@DetectorGroup({Vendor2.KYOCERAPS, Vendor2.GALMERIO})
@ModuleId("disable-bluetooth-outgoing-calls")
public class GalmerioOutgoingCallsModule extends AbstractModule {

    @Override
    protected final void configure() {

        final Multibinder<PolicyStep> featureBinder = Multibinder.newSetBinder(binder(), PolicyStep.class, FeatureSetBinding.class);
        featureBinder.addBinding().to(DisableBtOutgoingCallsFeature.class);
    }
}
