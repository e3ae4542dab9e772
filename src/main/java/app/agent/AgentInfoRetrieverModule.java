/*
 * Binds the device-owner state and enrollment status retriever interfaces to their default
 * implementations.
 */
package app.agent;

import com.google.inject.AbstractModule;

import net.quaritor.mobicontrol.admin.DefaultDeviceOwnerStateRetriever;
import net.quaritor.mobicontrol.admin.DefaultEnrollmentStatusRetriever;
import net.quaritor.mobicontrol.admin.DeviceOwnerStateRetriever;
import net.quaritor.mobicontrol.admin.EnrollmentStatusRetriever;

import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("agentinforetriever")
public class AgentInfoRetrieverModule extends AbstractModule {

    @Override
    protected void configure() {
        // No scope is set here, so unless an implementation class declares one, Guice creates a
        // new instance for each injection, unlike the singleton bindings in the other modules.
        bind(DeviceOwnerStateRetriever.class).to(DefaultDeviceOwnerStateRetriever.class);
        bind(EnrollmentStatusRetriever.class).to(DefaultEnrollmentStatusRetriever.class);
    }

}
