/*
 * Guice module that binds WipeOperations to a singleton WorkProfileWipeDevice; configure is final,
 * so subclasses cannot change the binding.
 */
package device.control;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ModuleId;

@ModuleId("direct-boot-device-factory-reset-manager")
public class DirectBootWipeModule extends AbstractModule {

    @Override
    protected final void configure() {
        bind(WipeOperations.class).to(WorkProfileWipeDevice.class).in(Singleton.class);
    }

}
