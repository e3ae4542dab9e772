/*
 * Guice module registered as external-communication that binds AdminEventHandler as a singleton,
 * giving one handler per injector.
 */
package app.events;

import com.google.inject.Singleton;

import app.modules.BaseBindingsModule;
import app.modules.ModuleId;

@ModuleId("external-communication")
public class ExternalCommunicationModule extends BaseBindingsModule {

    @Override
    protected void configure() {
        bind(AdminEventHandler.class).in(Singleton.class);
    }

}
