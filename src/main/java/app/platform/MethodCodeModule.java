package app.platform;

import com.google.inject.AbstractModule;

import app.inject.MethodCode;
import app.modules.ManagedModes;
import app.modules.ModuleId;

/**
 * The agent's method code (written): the "Method" that the restful enrolment stores in the Info
 * settings section (enrollment4.EnrollmentServiceImpl) and that the snapshot's agent info reports
 * (AgentInfoItem). No file of the first commit names its value; 3 was chosen, the value that
 * AgentInfoItem's comment gives as its example. Bound on every device, whichever snapshot module
 * (and with it PlatformCodesModule) is chosen.
 */
@ManagedModes
@ModuleId("method-code")
public class MethodCodeModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(Integer.class).annotatedWith(MethodCode.class).toInstance(3);
    }
}
