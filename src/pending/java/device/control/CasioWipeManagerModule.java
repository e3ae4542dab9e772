/*
 * Casio "device-wipe-manager" module that binds WipeOperations to a singleton SdCardWipeHandler.
 * configure is final, so no subclass can replace this binding.
 */
package device.control;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.policy.Vendor2;

@DetectorGroup(Vendor2.CASIO)
@ModuleId("device-wipe-manager")
public class CasioWipeManagerModule extends AbstractModule {

    @Override
    protected final void configure() {
        bind(WipeOperations.class).to(SdCardWipeHandler.class).in(Singleton.class);
    }
}
