/*
 * Two Guice modules share the "shared-device-java" id. The outer module, for the AFW
 * managed-device group, binds the shared-device manager to its SSO variant, binds the Microsoft
 * and Zenvovo settings as singletons, and registers the SSO_MICROSOFT and SSO_ZENVOVO apply
 * commands. The nested Generic module, for managed modes, binds the manager as its own class
 * together with a timer and auto-logout.
 */
package app.shareddevice;

import com.google.inject.Singleton;

import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.script.CommandProvider;
import net.quaritor.mobicontrol.shareddevice.SharedDeviceManager;
import net.quaritor.mobicontrol.shareddevice.SharedDeviceSsoManager;
import app.zenvovo.SharedDeviceAutoLogout;
import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import net.quaritor.mobicontrol.shareddevice.SharedTordaRiaTimer;

@RecipeGroup(DeviceModel2.AFW_MANAGED_DEVICE)
@ModuleId("shared-device-java")
public final class SharedDeviceJavaModule extends SharedDeviceModule2 {
    @Override
    protected void bindSharedDeviceManager() {
        // Linking the interface to SharedDeviceSsoManager means every SharedDeviceManager
        // injection receives the single SSO manager.
        bind(SharedDeviceManager.class)
                .to(SharedDeviceSsoManager.class)
                .in(Singleton.class);
        bind(MicrosoftSettings.class)
                .in(Singleton.class);
        bind(ZenvovoSettings.class)
                .in(Singleton.class);

        // SSO_MICROSOFT and SSO_ZENVOVO each resolve to a single shared command instance.
        getApplyCommandBinder()
                .addBinding("SSO_MICROSOFT")
                .toProvider(CommandProvider.of(MicrosoftSso.class))
                .in(Singleton.class);

        getApplyCommandBinder()
                .addBinding("SSO_ZENVOVO")
                .toProvider(CommandProvider.of(ZenvovoSso.class))
                .in(Singleton.class);
    }

    @ManagedModes
    @ModuleId("shared-device-java")
    public static class Generic extends BaseBindingsModule {

        /**
         * configure goes through this protected hook, so a subclass can replace the manager
         * binding while keeping the timer and auto-logout bindings.
         */
        protected void bindSharedDeviceManager() {
            bind(SharedDeviceManager.class).in(Singleton.class);
        }

        @Override
        protected void configure() {
            bindSharedDeviceManager();
            bind(SharedTordaRiaTimer.class).in(Singleton.class);
            bind(SharedDeviceAutoLogout.class).in(Singleton.class);
        }
    }
}
