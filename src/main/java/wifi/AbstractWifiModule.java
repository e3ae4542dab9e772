/*
 * Guice module base that applies the subclass's Wi-Fi bindings, then registers
 * set_wifi_frequency_band as a singleton script command.
 */
package wifi;

import app.modules.BaseBindingsModule;

import com.google.inject.Singleton;

public abstract class AbstractWifiModule extends BaseBindingsModule {
    @Override
    protected void configure() {
        configureWifiBindings();
        getScriptCommandBinder().addBinding("set_wifi_frequency_band").to(SetWifiFrequencyBandCommand.class).in(Singleton.class);
    }

    protected abstract void configureWifiBindings();
}
