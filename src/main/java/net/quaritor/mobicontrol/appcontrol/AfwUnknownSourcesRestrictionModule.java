/*
 * Binds the unknown-sources restriction manager and processor for AfW device and profile recipe
 * models. configure() delegates the manager binding to a package-private hook, which the
 * managed-profile subclass overrides to swap in the secure-setting manager; the processor binding
 * stays fixed.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;

/**
 * Configures dependencies related to 'install non-marketplace apps' restriction for AfW Device and Managed Profile.
 */
@RecipeGroup({
        DeviceModel2.AFW_COPE_MANAGED_DEVICE,
        DeviceModel2.AFW_COPE_MANAGED_PROFILE,
        DeviceModel2.AFW_MANAGED_DEVICE,
        DeviceModel2.AFW_MANAGED_PROFILE
})
@ModuleId("unknown-sources-restriction")
public class AfwUnknownSourcesRestrictionModule extends AbstractModule {

    @Override
    protected void configure() {
        configureUnknownSourcesRestrictionManager();
        bind(UnknownSourcesRestrictionProcessor.class).to(AfwUnknownSourcesRestrictionProcessor.class).in(Singleton.class);
    }

    // Package-private rather than protected, so only subclasses in this package can override it.
    void configureUnknownSourcesRestrictionManager() {
        bind(UnknownSourcesRestrictionManager.class).to(AfwUnknownSourcesRestrictionManager.class).in(Singleton.class);
    }
}
