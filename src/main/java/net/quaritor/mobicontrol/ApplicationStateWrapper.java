/*
 * Drives application startup and shutdown around an injector loaded asynchronously by an
 * InjectorLoader. onCreate applies strict mode, starts loading from the provider, and in the ready
 * callback fetches the MessageBus and sends four startup lifecycle messages in a fixed order.
 * Later events reuse that bus: rollback and terminate block on the loader first, while orientation
 * changes are dropped until loading is done.
 */
package net.quaritor.mobicontrol;

import app.bootstrap.StrictModeEnforcer;
import app.bootstrap.InjectorLoader;
import app.bootstrap.InjectorCallback;

import com.google.inject.Injector;
import com.google.inject.Provider;

import app.orientation.OrientationChangeMessages;

import app.util2.Preconditions2;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.MessageDispatchers;

/**
 * Provides application-level services.
 */
public class ApplicationStateWrapper {
    private final InjectorLoader injectorBootstrapper;
    private final Provider<Injector> injectorProvider;
    private final StrictModeEnforcer applicationStrictMode;

    /**
     * Assigned only in the ready callback of onCreate, so it stays null until the injector has
     * loaded.
     */
    private MessageBus messageBus;

    public ApplicationStateWrapper(InjectorLoader injectorBootstrapper,
                                   Provider<Injector> injectorProvider,
                                   StrictModeEnforcer applicationStrictMode) {
        this.injectorBootstrapper = injectorBootstrapper;
        this.injectorProvider = injectorProvider;
        this.applicationStrictMode = applicationStrictMode;
    }

    public Injector getInjector() {
        return injectorBootstrapper.getInjector();
    }

    public void getInjectorAsync(InjectorCallback injectorCallback) {
        Preconditions2.checkNotNullWithMessage(injectorCallback, "injectorCallback parameter can't be null.");
        // A null callback is rejected here with the given message before reaching the loader.
        injectorBootstrapper.notifyWhenReady(injectorCallback);
    }

    public boolean hasInjector() {
        return injectorBootstrapper.isLoadingDone();
    }

    public boolean isInjectorReady() {
        return injectorBootstrapper.isLoaded();
    }

    public void onCreate() {
        applicationStrictMode.applyStrictMode();

        injectorBootstrapper.loadInjector(injectorProvider, new InjectorCallback() {
            @Override
            public void onInjectorReady(Injector injector) {
                messageBus = injector.getInstance(MessageBus.class);

                // Phases go out in the order pre_relocation, pre_startup, startup, post_startup,
                // each through the safe dispatcher.
                messageBus.sendMessageVia(Message2.forDestination("net.quaritor.mobicontrol.lifecycle.pre_relocation"), MessageDispatchers.safeDispatcher());
                messageBus.sendMessageVia(Message2.forDestination("net.quaritor.mobicontrol.lifecycle.pre_startup"), MessageDispatchers.safeDispatcher());
                messageBus.sendMessageVia(Message2.forDestination("net.quaritor.mobicontrol.lifecycle.startup"), MessageDispatchers.safeDispatcher());
                messageBus.sendMessageVia(Message2.forDestination("net.quaritor.mobicontrol.lifecycle.post_startup"), MessageDispatchers.safeDispatcher());
            }
        });
    }

    public void onOrientationChanged(int orientation) {
        // Before loading is done the change is discarded, not queued for later.
        if (injectorBootstrapper.isLoadingDone()) {
            messageBus.sendMessage(OrientationChangeMessages.create(orientation));
        }
    }

    public void onRollback() {
        // Blocks on the loader before touching messageBus, which is only assigned in the ready
        // callback.
        injectorBootstrapper.awaitInjector();
        messageBus.sendMessageVia(Message2.forDestinationAndAction("net.quaritor.mobicontrol.feature", "rollback"), MessageDispatchers.safeDispatcher());
    }

    public void onTerminate() {
        injectorBootstrapper.awaitInjector();
        // Shutdown phases go out as topic messages, in the order pre_shutdown, shutdown,
        // post_shutdown.
        messageBus.sendTopicMessage("net.quaritor.mobicontrol.lifecycle.pre_shutdown");
        messageBus.sendTopicMessage("net.quaritor.mobicontrol.lifecycle.shutdown");
        messageBus.sendTopicMessage("net.quaritor.mobicontrol.lifecycle.post_shutdown");
    }
}
