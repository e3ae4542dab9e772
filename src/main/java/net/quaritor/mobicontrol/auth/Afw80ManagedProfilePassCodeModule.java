/*
 * Passcode module for managed, COPE and organization-owned profiles from API level 26, which is
 * Android O. It registers the reset-password command in the passcode command map.
 */
package net.quaritor.mobicontrol.auth;

import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import app.script.CommandRunner;

import net.quaritor.mobicontrol.auth.command.BaseResetPasswordCommand;
import net.quaritor.mobicontrol.auth.command.ResetPasswordCommand;

import app.policy.DeviceModel2;

import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;

@RecipeGroup({DeviceModel2.AFW_MANAGED_PROFILE, DeviceModel2.AFW_COPE_MANAGED_PROFILE, DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE})
@VersionRange(min = 26)
@ModuleId("passcode")
public class Afw80ManagedProfilePassCodeModule extends AfwManagedProfilePassCodeModule {

    @Override
    protected void configurePasscodeCommands(MapBinder<String, CommandRunner> binder) {
        // Adds a map entry keyed by the command name, so a lookup under that name runs one shared
        // ResetPasswordCommand.
        binder.addBinding(BaseResetPasswordCommand.NAME).to(ResetPasswordCommand.class).in(Singleton.class);
    }
}
