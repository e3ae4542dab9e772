/*
 * Binds the listener, store and manager as singletons so they all share one backup store. It also
 * registers BrameMexCommand under its command name as a singleton script command.
 */
package bramemex;

import com.google.inject.Singleton;

import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("connection-backup")
public class BrameMexModule extends BaseBindingsModule {
    @Override
    protected void configure() {
        bind(BrameMexListener.class).in(Singleton.class);
        bind(ConnectionSettingsStore.class).in(Singleton.class);
        bind(BrameMexManager.class).in(Singleton.class);
        getScriptCommandBinder()
                .addBinding(BrameMexCommand.COMMAND)
                .to(BrameMexCommand.class)
                .in(Singleton.class);
    }
}
