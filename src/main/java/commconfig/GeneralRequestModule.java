package commconfig;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import comm.handlers.CommandHandler;
import comm.handlers.DefaultCommandHandler;

import app.util2.Preconditions2;

import comm.messages.AttestationRequestType;

import app.modules.ManagedModes;
import app.modules.ModuleId;

/**
 * There is a {@link MapBinder} of all {@link CommandHandler}s installed by the {@link GeneralRequestModule}.
 * There can be only one unique command handler for each {@link AttestationRequestType}.
 */
@ManagedModes
@ModuleId(value = "comm-general-req")
public class GeneralRequestModule extends AbstractModule {

    private boolean parentRegisterMethodCalled;

    @Override
    protected void configure() {
        MapBinder<AttestationRequestType, CommandHandler> mapper = MapBinder.newMapBinder(binder(), AttestationRequestType.class, CommandHandler.class);
        // Reset on every run so a stale true from an earlier configure() cannot hide a missing
        // super call.
        parentRegisterMethodCalled = false;
        registerHandlers(mapper);
        // An override of registerHandlers that skips super leaves UNKNOWN unbound, and
        // configuration fails here.
        Preconditions2.checkArgument(parentRegisterMethodCalled, "[CommGeneralRequestModule][configure] Subclass didn't called super.registerHandler()");
    }

    protected void registerHandlers(MapBinder<AttestationRequestType, CommandHandler> registry) {
        // Fallback handler. Only one handler is allowed per request type.
        registry.addBinding(AttestationRequestType.UNKNOWN).to(DefaultCommandHandler.class).in(Singleton.class);
        parentRegisterMethodCalled = true;
    }
}
