/*
 * Binds the provisioning status and the activity provider to one singleton NoActivityRequirement
 * for the managed modes. It shares its module id with AfwProvisioningModule, which binds the same
 * two interfaces to DevicePolicyProvisioningStatus.
 */
package app.kickoff;

import com.google.inject.Singleton;

import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;

@ModuleId(value = "pre-enrollment")
@ManagedModes
public class PreEnrollmentModule extends BaseBindingsModule {

    @Override
    protected void configure() {
        bind(NoActivityRequirement.class).in(Singleton.class);
        bind(ProvisioningStatus.class).to(NoActivityRequirement.class).in(Singleton.class);
        bind(ActivityProvider.class).to(NoActivityRequirement.class).in(Singleton.class);
    }
}
