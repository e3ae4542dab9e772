/*
 * Guice bindings shared by location modules. It binds the request verifier, the settings resolver
 * and LocationPolicyManager as singletons, links the enable-location pending action to its
 * fragment, and registers the enable_location script command. Subclasses call configure here and
 * then add their own bindings.
 */
package app.location;

import app.modules.ActionLaunchModule;
import app.pending.PendingActionType;
import app.pending.PendingLocationFragment;

import com.google.inject.Singleton;

public abstract class BaseLocationModule extends ActionLaunchModule {

    @Override
    protected void configure() {
        bind(LocationRequestVerifier.class).to(DefaultLocationRequestVerifier.class).in(Singleton.class);
        bind(LocationSettingsResolver.class).to(GmsLocationSettingsResolver.class).in(Singleton.class);

        getPendingActionWorkerBinder().addBinding(PendingActionType.ENABLE_DEVICE_LOCATION).to(PendingLocationFragment.class);
        getScriptCommandBinder().addBinding(EnableLocationCommand.COMMAND_NAME).to(EnableLocationCommand.class);

        bind(LocationPolicyManager.class).in(Singleton.class);
    }
}
