/*
 * Guice module that binds RestartServiceListener and ServiceCommandHandler as singletons.
 * configure calls the protected bindServices hook, so a subclass can override it to change how
 * ServiceCommandHandler is bound.
 */
package app.control;

import com.google.inject.AbstractModule;

import javax.inject.Singleton;

import net.quaritor.mobicontrol.service.RestartServiceListener;
import net.quaritor.mobicontrol.service.ServiceCommandHandler;

import app.modules.ManagedModes;
import app.modules.ModuleId;

/**
 * Module that binds the service controller.
 */
@ManagedModes
@ModuleId("service-controller")
public class ServiceControllerModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(RestartServiceListener.class).in(com.google.inject.Singleton.class);

        bindServices();
    }

    protected void bindServices() {
        bind(ServiceCommandHandler.class).in(Singleton.class);
    }
}
