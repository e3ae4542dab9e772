/*
 * Base module whose configure runs the subclass's vendor bindings first and then registers the
 * disable_mac_randomization script command as a singleton.
 */
package wifi;

import com.google.inject.Singleton;

import app.modules.BaseBindingsModule;

public abstract class MacRandomizationModule extends BaseBindingsModule {
    @Override
    protected void configure() {
        configureVendorBindings();

        getScriptCommandBinder().addBinding("disable_mac_randomization").to(DisableMacRandomizationScript.class).in(Singleton.class);
    }

    protected abstract void configureVendorBindings();
}
