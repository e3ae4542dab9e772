/*
 * Guice module that binds ApplicationDataWipeManager to HiddenApplicationDataWipeManager as a
 * singleton, under the module id shown.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ModuleId;
import app.modules.ServiceMarker;

/**
 * Binds the application data wipe manager.
 */
@ServiceMarker
@ModuleId("app-control-wipe-manager")
public class PlusApplicationControlDataWipeModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(ApplicationDataWipeManager.class).to(HiddenApplicationDataWipeManager.class).in(Singleton.class);
    }
}
