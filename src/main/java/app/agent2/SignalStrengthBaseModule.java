package app.agent2;

import com.google.inject.AbstractModule;

/**
 * Base module that holds common bindings for signal info
 */
public abstract class SignalStrengthBaseModule extends AbstractModule {
    /**
     * Calculators are bound before the info binding; each subclass supplies both.
     */
    @Override
    protected void configure() {
        bindSignalStrengthProviders();
        bindSignalStrengthInfo();
    }

    protected abstract void bindSignalStrengthProviders();

    protected abstract void bindSignalStrengthInfo();
}
