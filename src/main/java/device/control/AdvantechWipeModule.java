/*
 * Guice module for the Advantech detector group, under module id device-wipe-manager, that binds
 * WipeOperations to a singleton InternalOnlyWipeHandler, so wipes only send the master-clear
 * broadcast.
 */
package device.control;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.policy.Vendor2;

import app.modules.ServiceMarker;
import app.modules.DetectorGroup;
import app.modules.ModuleId;

@ServiceMarker
@DetectorGroup(Vendor2.ADVANTECH)
@ModuleId("device-wipe-manager")
public class AdvantechWipeModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(WipeOperations.class).to(InternalOnlyWipeHandler.class).in(Singleton.class);
    }
}
