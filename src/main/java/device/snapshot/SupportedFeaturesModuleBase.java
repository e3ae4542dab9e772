/*
 * Fills the Guice set of ProvisioningType values with four base features; configure creates the
 * set binder and passes it to the overridable bindSupportedFeatures.
 */
package device.snapshot;

import com.google.inject.multibindings.Multibinder;

import app.agent.ProvisioningType;
import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("supported-features")
public class SupportedFeaturesModuleBase extends BaseBindingsModule {

    public void bindSupportedFeatures(Multibinder<ProvisioningType> multibinder) {
        multibinder.addBinding().toInstance(ProvisioningType.DEVICE_ID_CHANGE_AT_ENROLLMENT_V1);
        multibinder.addBinding().toInstance(ProvisioningType.PAYLOAD_TYPE_ID);
        multibinder.addBinding().toInstance(ProvisioningType.ENROLLMENT_APPROVAL);
        multibinder.addBinding().toInstance(ProvisioningType.DEVICE_EVALUATION);
    }

    @Override
    protected void configure() {
        Multibinder supportedFeatures = Multibinder.newSetBinder(binder(), ProvisioningType.class);
        // Subclass overrides run here, so they must call super to keep the four base entries, as
        // SupportedFeaturesModule does.
        bindSupportedFeatures(supportedFeatures);
    }
}
