/*
 * Adds a singleton AgentVersion supplied by DefaultSetupConfig to the base agent bindings, so that
 * provider runs at most once per injector.
 */
package app.agent;

import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("agent")
public class AgentModule extends BaseAgentModule {

    @Override
    protected void configure() {
        super.configure();

        bind(AgentVersion.class)
                .toProvider(DefaultSetupConfig.class)
                .in(Singleton.class);

    }
}
