/*
 * Binds ApplicationHandler to MdmMalwareApplicationHandler under module id "shield". It is
 * selected by ServiceMarker with a minimum version of 21, instead of the managed-mode or
 * detector-group selection used by the other handler modules.
 */
package net.quaritor.mobicontrol.shield;

import net.quaritor.mobicontrol.shield.antivirus.ApplicationHandler;
import net.quaritor.mobicontrol.shield.antivirus.MdmMalwareApplicationHandler;

import app.modules.ActionLaunchModule;
import app.modules.ModuleId;
import app.modules.ServiceMarker;
import app.modules.VersionRange;

@ServiceMarker
@VersionRange(
        min = 21
)
@ModuleId("shield")
public class Mdm50ShieldModule extends ActionLaunchModule {
    @Override
    protected void configure() {
        bind(ApplicationHandler.class).to(MdmMalwareApplicationHandler.class);
    }
}
