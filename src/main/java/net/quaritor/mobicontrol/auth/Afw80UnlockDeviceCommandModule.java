/*
 * Guice module for fully managed devices from Android O that registers the unlock_device script
 * command and its listener.
 */
package net.quaritor.mobicontrol.auth;

import android.os.Build;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.auth.command.Afw80UnlockDeviceCommand;
import net.quaritor.mobicontrol.auth.receiver.UnlockDeviceCommandListener;

import app.modules.BaseBindingsModule;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;

@RecipeGroup(DeviceModel2.AFW_MANAGED_DEVICE)
@VersionRange(min = Build.VERSION_CODES.O)
@ModuleId("device-unlock")
public class Afw80UnlockDeviceCommandModule extends BaseBindingsModule {
    @Override
    protected void configure() {
        // The command name unlock_device maps to one shared Afw80UnlockDeviceCommand instance.
        getScriptCommandBinder().addBinding("unlock_device").to(Afw80UnlockDeviceCommand.class).in(Singleton.class);
        // Only one listener instance exists per injector.
        bind(UnlockDeviceCommandListener.class).in(Singleton.class);
    }
}
