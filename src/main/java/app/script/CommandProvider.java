/*
 * Guice provider that turns a Feature class into an ArgumentHandler. On each get it resolves the
 * feature from the injector and wraps it in ProfileApplyCommand when the feature is a
 * PayloadManager, and in FeatureApplyHandler otherwise.
 */
package app.script;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Provider;

import app.feature.Feature;
import app.feature.PayloadManager;

import commands.ArgumentHandler;
import commands.FeatureApplyHandler;
import commands.ProfileApplyCommand;

public class CommandProvider implements Provider<ArgumentHandler> {
    /**
     * Set only by method injection through setInjector, so get works only after Guice has injected
     * this provider.
     */
    private Injector injector;
    private final Class<? extends Feature> commandClass;

    CommandProvider(Class<? extends Feature> commandClass) {
        this.commandClass = commandClass;
    }

    public static CommandProvider of(Class<? extends Feature> commandClass) {
        return new CommandProvider(commandClass);
    }

    @Override
    public ArgumentHandler get() {
        Feature feature = injector.getInstance(commandClass);
        if (feature instanceof PayloadManager) {
            return new ProfileApplyCommand((PayloadManager) feature);
        } else {
            return new FeatureApplyHandler(feature);
        }
    }

    @Inject
    public void setInjector(Injector injector) {
        this.injector = injector;
    }
}
