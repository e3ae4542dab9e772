/*
 * Guice module for Google devices under the Android-for-Work managed device and profile recipes.
 * It binds the application manager to the generic implementation and the stop manager to a no-op
 * one, both as singletons.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.RecipeGroup;
import app.modules.DetectorGroup;
import app.modules.ModuleId;

@RecipeGroup({DeviceModel2.AFW_MANAGED_DEVICE,
        DeviceModel2.AFW_MANAGED_PROFILE,
        DeviceModel2.AFW_COPE_MANAGED_PROFILE,
        DeviceModel2.AFW_COPE_MANAGED_DEVICE,
        DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE})
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("app-control-manager")
public class AfwApplicationManagerModule extends AbstractModule {
    // Protected hook that subclasses can override to supply another application manager; configure
    // calls both hooks in turn.
    protected void bindApplicationManager(){
        bind(ApplicationManager.class).to(GenericApplicationManager.class).in(Singleton.class);
    }

    protected void bindApplicationStopManager() {
        bind(ApplicationStopManager.class).to(NoopApplicationStopManager.class).in(Singleton.class);
    }

    @Override
    protected void configure() {
        bindApplicationManager();
        bindApplicationStopManager();

    }
}
