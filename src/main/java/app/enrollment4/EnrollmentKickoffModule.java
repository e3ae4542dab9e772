/*
 * Enrollment kickoff configuration tagged ManagedModes. It keeps every ConfigurationModule binding
 * by calling super.configure first, then binds EnrollmentModelCallback to AgentEnrollmentManager
 * as a singleton.
 */
package app.enrollment4;

import com.google.inject.Singleton;

import enrollment2.AgentEnrollmentManager;
import enrollment2.EnrollmentModelCallback;
import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("enrollment-kickoff-configuration")
public class EnrollmentKickoffModule extends ConfigurationModule {

    @Override
    protected void configure() {
        super.configure();
        bind(EnrollmentModelCallback.class).to(AgentEnrollmentManager.class).in(Singleton.class);
    }
}
