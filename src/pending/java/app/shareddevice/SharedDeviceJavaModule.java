package app.shareddevice;

import com.google.inject.Singleton;

import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.script.CommandProvider;
import net.quaritor.mobicontrol.shareddevice.SharedDeviceManager;
import net.quaritor.mobicontrol.shareddevice.SharedDeviceSsoManager;

@RecipeGroup(DeviceModel2.AFW_MANAGED_DEVICE)
@ModuleId("shared-device-java")
public final class SharedDeviceJavaModule extends SharedDeviceModule2 {
    @Override
    protected void bindSharedDeviceManager() {
        // All three bindings are singletons, so one manager and one settings instance of each
        // serve the whole injector.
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
}
