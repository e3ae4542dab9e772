/*
 * Binds WipeOperations to one shared WorkProfileWipeDevice instance under the direct-boot factory
 * reset module id.
 */
package device.control;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ModuleId;
import app.modules.ServiceMarker;

/**
 * Direct boot factory reset Module.
 */
@ServiceMarker
@ModuleId("direct-boot-device-factory-reset-manager")
public class DirectBootFactoryResetModule extends AbstractModule {
    @Override
    protected final void configure() {
        bind(WipeOperations.class).to(WorkProfileWipeDevice.class).in(Singleton.class);
    }
}
