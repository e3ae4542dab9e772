/*
 * Guice module for the listed LG model groups. It binds the lifecycle listener as a singleton and
 * routes MdmDeviceAdministrationManager to the LG variant, whose refresh decision rests on a
 * stored DPM version rather than on ActiveAdminManager.
 */
package net.quaritor.mobicontrol.admin;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.ServiceMarker;

@ServiceMarker
@RecipeGroup({ DeviceModel2.LG_MDM23, DeviceModel2.LG_MDM31, DeviceModel2.LG_MDM621 })
@DetectorGroup(Vendor2.LG)
@ModuleId("device-admin-lifecycle")
public class LgPlus40DeviceAdminLifecycleModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(MdmDeviceAdminLifecycleListener.class).in(Singleton.class);
        bind(MdmDeviceAdministrationManager.class).to(LgPlus40DeviceAdministrationManager.class).in(Singleton.class);
    }
}
