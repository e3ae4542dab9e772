/*
 * Default service binding of WipeOperations to one shared ExternalStorageFormatter under the
 * device-wipe-manager module id.
 */
package device.control;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ModuleId;
import app.modules.ServiceMarker;

/**
 * Default wipe manager module.
 */
@ServiceMarker
@ModuleId("device-wipe-manager")
public class WipeManagerModule2 extends AbstractModule {
    @Override
    protected final void configure() {
        bind(WipeOperations.class).to(ExternalStorageFormatter.class).in(Singleton.class);
    }
}
