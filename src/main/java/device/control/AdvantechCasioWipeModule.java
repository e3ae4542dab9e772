/*
 * Guice module that binds WipeOperations to a singleton InternalStorageWiper for the Advantech and
 * Casio detector group, under the same module id that DirectBootWipeModule uses.
 */
package device.control;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.policy.Vendor2;

import app.modules.ServiceMarker;

import app.modules.DetectorGroup;
import app.modules.ModuleId;

@ServiceMarker
@DetectorGroup({Vendor2.ADVANTECH, Vendor2.CASIO})
@ModuleId("direct-boot-device-factory-reset-manager")
public class AdvantechCasioWipeModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(WipeOperations.class).to(InternalStorageWiper.class).in(Singleton.class);
    }
}
