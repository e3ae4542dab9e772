/*
 * Binds ApplicationDataWipeManager to one shared NoopApplicationDataWipeManager. The binding sits
 * in the protected bindDataWipeManager, so a subclass can override that method to bind another
 * implementation.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("app-control-wipe-manager")
public class GenericApplicationControlDataWipeModule extends AbstractModule {

    @Override
    protected void configure() {
        bindDataWipeManager();
    }

    protected void bindDataWipeManager() {
        bind(ApplicationDataWipeManager.class).to(NoopApplicationDataWipeManager.class).in(Singleton.class);
    }
}
