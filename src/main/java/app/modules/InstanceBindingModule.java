/*
 * Guice module that binds RcStateListener and AgentConfiguration to the exact objects given to its
 * constructor, so every injection of either interface receives that same instance.
 */
package app.modules;

import com.google.inject.AbstractModule;

import app.policy.AgentConfiguration;
import app.policy.RcStateListener;

/**
 * A module to bind values to {@link RcStateListener} and {@link AgentConfiguration} interfaces.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class InstanceBindingModule extends AbstractModule {

    private final RcStateListener firstInstance;
    private final AgentConfiguration secondInstance;

    public InstanceBindingModule(RcStateListener firstInstance, AgentConfiguration secondInstance) {
        this.firstInstance = firstInstance;
        this.secondInstance = secondInstance;
    }

    @Override
    protected void configure() {
        // toInstance shares one object across the whole injector; Guice does not construct or
        // scope it.
        bind(RcStateListener.class).toInstance(this.firstInstance);
        bind(AgentConfiguration.class).toInstance(this.secondInstance);
    }
}
