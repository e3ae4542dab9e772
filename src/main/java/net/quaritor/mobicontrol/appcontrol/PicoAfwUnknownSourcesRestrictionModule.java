/*
 * Binds the unknown-sources restriction manager for managed devices in the listed recipe and
 * detector groups. It overrides the parent's hook to use the implementation that drives the
 * install-apps user restriction, with one instance per injector.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@ModuleId("unknown-sources-restriction")
@ManagedModes(DeviceModel2.AFW_MANAGED_DEVICE)
@RecipeGroup(DeviceModel2.PICO_MDM)
@DetectorGroup(Vendor2.GOOGLE)
public final class PicoAfwUnknownSourcesRestrictionModule extends AfwUnknownSourcesRestrictionModule {

    @Override
    protected void configureUnknownSourcesRestrictionManager() {
        bind(UnknownSourcesRestrictionManager.class).to(PicoAfwUnknownSourcesRestrictionManager.class).in(Singleton.class);
    }
}
