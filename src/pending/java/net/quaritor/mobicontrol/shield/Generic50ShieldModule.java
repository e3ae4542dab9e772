/*
 * For managed modes with a minimum version of 21, binds ApplicationHandler to
 * GenericMalwareApplicationHandler under module id "shield", which the other shield handler
 * modules also use.
 */
package net.quaritor.mobicontrol.shield;

import net.quaritor.mobicontrol.shield.antivirus.ApplicationHandler;
import net.quaritor.mobicontrol.shield.antivirus.GenericMalwareApplicationHandler;

import app.modules.ActionLaunchModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.VersionRange;

@ManagedModes
@VersionRange(
        min = 21
)
@ModuleId("shield")
public class Generic50ShieldModule extends ActionLaunchModule {
    @Override
    protected void configure() {
        bind(ApplicationHandler.class).to(GenericMalwareApplicationHandler.class);
    }
}
