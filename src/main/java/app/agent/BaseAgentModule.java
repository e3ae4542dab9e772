/*
 * Shared agent bindings: a singleton EnrollmentManager plus the "mc_ping" and "__enroll" script
 * commands, the latter bound to NoOpCommand. Subclasses must call super.configure to keep these
 * bindings.
 */
package app.agent;

import com.google.inject.Singleton;

import app.modules.BaseBindingsModule;
import commands.NoOpCommand;
import debugreport2.PingCommand;

public abstract class BaseAgentModule extends BaseBindingsModule {

    @Override
    protected void configure() {
        bind(EnrollmentManager.class).in(Singleton.class);

        getScriptCommandBinder().addBinding("mc_ping").to(PingCommand.class).in(Singleton.class);
        getScriptCommandBinder().addBinding("__enroll").to(NoOpCommand.class).in(Singleton.class);
    }
}
