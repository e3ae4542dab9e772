/*
 * Guice bindings for the "wifi-priority" module. The observer, priority manager, lifecycle feature
 * and settings are bound as singletons, and the "wifiExtensions" apply command is added to the
 * apply command binder.
 */
package wifi.extensions;

import app.feature.Feature;

import com.google.inject.Singleton;

import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;

import wifi.WifiExtensionsSettings;

@ManagedModes
@ModuleId("wifi-priority")
public final class WifiExtensionsModule extends BaseBindingsModule
{
    @Override
    protected void configure()
    {
        bind(NetworkEventObserver.class).to(WifiNetworkEventObserver.class).in(Singleton.class);
        bind(WifiPriorityManager.class).in(Singleton.class);
        getApplyCommandBinder().addBinding(WifiExtensionsApplyCommand.COMMAND_NAME)
                               .to(WifiExtensionsApplyCommand.class);
        // The annotation matches the constructor parameter of WifiExtensionsApplyCommand, so the
        // command gets this singleton WifiExtensionsLifecycle.
        bind(Feature.class).annotatedWith(WifiPriorityTimerBinding.class)
                      .to(WifiExtensionsLifecycle.class)
                      .in(Singleton.class);
        bind(WifiExtensionsSettings.class).in(Singleton.class);
    }
}
