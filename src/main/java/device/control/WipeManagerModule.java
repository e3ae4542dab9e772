/*
 * Default "device-wipe-manager" module that binds WipeOperations to a singleton SdCardWipeDevice.
 * configure is final, so subclasses cannot change it.
 */
package device.control;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ModuleId;

@ModuleId("device-wipe-manager")
public class WipeManagerModule extends AbstractModule {

    @Override
    protected final void configure() {
        bind(WipeOperations.class).to(SdCardWipeDevice.class).in(Singleton.class);
    }
}
