/*
 * Guice module that binds WebViewInitializer to WebViewSettingsConfigurator as a singleton, so
 * every injection point shares one configurator.
 */
package lockdown;

import com.google.inject.Singleton;

import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("kioskWebViewConfigurator")
public class KioskWebViewModule extends BaseBindingsModule {

    @Override
    protected void configure() {
        bind(WebViewInitializer.class).to(WebViewSettingsConfigurator.class).in(Singleton.class);
    }
}
