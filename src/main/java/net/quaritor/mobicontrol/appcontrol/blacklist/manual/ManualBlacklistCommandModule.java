/*
 * Registers the "manualblacklist" script command and binds the abstract handler to
 * DefaultManualBlacklistCommandHandler, both as singletons, so every injection point shares one
 * handler.
 */
package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.BaseBindingsModule;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("manual-blacklist-command")
public class ManualBlacklistCommandModule extends BaseBindingsModule {
    @Override
    protected final void configure() {
        getScriptCommandBinder().addBinding(ManualBlacklistCommand.NAME).to(ManualBlacklistCommand.class).in(Singleton.class);
        bind(ManualBlacklistCommandHandler.class).to(DefaultManualBlacklistCommandHandler.class).in(Singleton.class);
    }
}
