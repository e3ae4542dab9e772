/*
 * Binds LogDispatcher to the given provider and makes AgentWipeHandler a singleton. The
 * LogDispatcher binding has no scope, so each injection calls the provider's get.
 */
package app.logging;

import com.google.inject.AbstractModule;
import com.google.inject.Provider;
import com.google.inject.Singleton;

public class LoggingModule extends AbstractModule {
    private final Provider<LogDispatcher> logProvider;

    public LoggingModule(Provider<LogDispatcher> logProvider) {
        this.logProvider = logProvider;

    }

    @Override
    protected void configure() {
        bind(LogDispatcher.class).toProvider(logProvider);
        bind(AgentWipeHandler.class).in(Singleton.class);
    }

}
