package service;

import com.google.inject.AbstractModule;

import app.modules.ManagedModes;
import app.modules.ModuleId;

/**
 * The direct boot injector's (AgentInjectorProvider2) service module. Written: the first commit
 * names it only in that injector's registry. It binds nothing: what the direct boot start reaches
 * (the pushed script's commands, the wipe and passcode services, the device policy handlers) is
 * bound by SystemModule and the other modules of that registry.
 */
@ManagedModes
@ModuleId("service")
public class ServiceModule extends AbstractModule {
    @Override
    protected void configure() {
        // nothing more to bind in direct boot
    }
}
