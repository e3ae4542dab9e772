/*
 * Guice module binding the active admin manager interface to HiddenActiveAdminManager, with no
 * scope set in this binding.
 */
package net.quaritor.mobicontrol.admin;

import com.google.inject.AbstractModule;

import app.modules.ModuleId;

@ModuleId("active-admin-manager")
public final class HiddenActiveAdminManagerModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(ActiveAdminManager.class).to(HiddenActiveAdminManager.class);
    }
}
