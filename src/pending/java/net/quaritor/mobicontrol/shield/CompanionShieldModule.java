/*
 * Binds ApplicationHandler to GenericMalwareApplicationHandler under module id "shield" for the
 * COMPANION detector group, with no version range, unlike the versioned handler modules that share
 * this id.
 */
package net.quaritor.mobicontrol.shield;

import net.quaritor.mobicontrol.shield.antivirus.ApplicationHandler;
import net.quaritor.mobicontrol.shield.antivirus.GenericMalwareApplicationHandler;

import app.modules.ActionLaunchModule;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.policy.Vendor2;

@DetectorGroup(Vendor2.COMPANION)
@ModuleId("shield")
public class CompanionShieldModule extends ActionLaunchModule {
    @Override
    protected void configure() {
        bind(ApplicationHandler.class).to(GenericMalwareApplicationHandler.class);
    }
}
