package app.policy;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;

/**
 * Default PluginInfoModule that is just empty providing empty plugin info
 */
@ManagedModes
@ModuleId("mdm-plugin-info")
public class PluginInfoModule extends AbstractModule {

    @Override
    protected void configure() {
        // Singleton scope gives one shared provider per injector, and that provider always reports
        // no plugin info.
        bind(ApiInfoSource.class).to(EmptyPluginInfoProvider.class).in(Singleton.class);
    }
}
