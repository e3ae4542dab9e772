/*
 * Abstract Guice module that registers the wifireconnect, resetwifiproxy and setwifiproxy script
 * commands and binds the proxy updater as a singleton.
 */
package wifi;

import android.content.Context;

import app.modules.BaseBindingsModule;

import com.google.inject.Singleton;

import wifi.proxy.WifiProxyConfigurer;

public abstract class WifiScriptModule extends BaseBindingsModule {
    private final Context context;

    public WifiScriptModule(Context context) {
        this.context = context;
    }

    @Override
    protected void configure() {
        getScriptCommandBinder().addBinding("wifireconnect").to(ReconnectWifiCommand.class);
        getScriptCommandBinder().addBinding("resetwifiproxy").to(ResetWifiProxyCommand.class);
        getScriptCommandBinder().addBinding("setwifiproxy").to(SetWifiProxyCommand.class);

        bind(WifiProxyUpdater.class).in(Singleton.class);
        // The proxy configurer is built once here from the constructor's Context, so every
        // injection gets that same instance.
        bind(WifiProxyConfigurer.class).toInstance(new WifiProxyConfigurer(context));
    }
}
