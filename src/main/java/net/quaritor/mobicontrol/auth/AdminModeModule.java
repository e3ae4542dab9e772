/*
 * Guice module that binds the admin-mode manager interface to its Android implementation and
 * registers the revert-to-user-mode processor, both as singletons so every injection point shares
 * one instance.
 */
package net.quaritor.mobicontrol.auth;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.admin.AdminModeManager;
import net.quaritor.mobicontrol.admin.AndroidAdminModeManager;
import net.quaritor.mobicontrol.admin.RevertToUserModeProcessor;

import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("admin-mode")
public class AdminModeModule extends AbstractModule {

    @Override
    protected void configure() {

        bind(AdminModeManager.class).to(AndroidAdminModeManager.class).in(Singleton.class);
        bind(RevertToUserModeProcessor.class).in(Singleton.class);
    }
}
