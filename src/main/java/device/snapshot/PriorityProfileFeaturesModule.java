/*
 * Contributes PRIORITY_PROFILE_INSTALL to the Guice set of supported ProvisioningType values; set
 * bindings from other modules merge into the same set.
 */
package device.snapshot;

import com.google.inject.multibindings.Multibinder;

import app.agent.ProvisioningType;
import app.modules.BaseBindingsModule;
import app.modules.ModuleId;

@ModuleId("supported-features-priority-profile")
public class PriorityProfileFeaturesModule extends BaseBindingsModule {

    @Override
    protected void configure() {
        Multibinder<ProvisioningType> binder = Multibinder.newSetBinder(binder(), ProvisioningType.class);
        binder.addBinding().toInstance(ProvisioningType.PRIORITY_PROFILE_INSTALL);
    }
}
