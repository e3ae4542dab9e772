/*
 * Adds four message steps to the FeatureSetBinding set of PolicyStep: incoming and outgoing SMS,
 * then incoming and outgoing MMS. It is tagged with two AFW managed-device modes, five SAMSUNG_MDM
 * recipe models and the id disable-sms, and carries no @DetectorGroup.
 */
package app.featurecontrol;

import com.google.inject.multibindings.Multibinder;

import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import device.restriction.DisableOutgoingMmsFeature;
import device.restriction.DisableOutgoingSmsFeature;
import device.restriction.IncomingMmsFeature;
import device.restriction.IncomingSmsFeature;

/**
 * Guice module for SMS restriction.
 */
@ManagedModes({
    DeviceModel2.AFW_COPE_MANAGED_DEVICE,
    DeviceModel2.AFW_MANAGED_DEVICE
})
@RecipeGroup({
    DeviceModel2.SAMSUNG_MDM4,
    DeviceModel2.SAMSUNG_MDM401,
    DeviceModel2.SAMSUNG_MDM5,
    DeviceModel2.SAMSUNG_MDM55,
    DeviceModel2.SAMSUNG_MDM57
})
@ModuleId(value = "disable-sms")
public class SmsModule extends BaseBindingsModule {

    @Override
    protected void configure() {
        // The same qualified set key as other feature modules is used, so these steps join
        // whatever those modules contribute.
        final Multibinder<PolicyStep> binder = Multibinder.newSetBinder(binder(), PolicyStep.class, FeatureSetBinding.class);

        // The four bindings are unscoped, so Guice builds new instances of them each time the set
        // is provided.
        binder.addBinding().to(IncomingSmsFeature.class);
        binder.addBinding().to(DisableOutgoingSmsFeature.class);
        binder.addBinding().to(IncomingMmsFeature.class);
        binder.addBinding().to(DisableOutgoingMmsFeature.class);
    }
}
