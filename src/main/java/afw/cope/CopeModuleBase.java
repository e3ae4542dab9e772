/*
 * Base Guice module for the "cope" module id: configure only calls two package-private hooks,
 * which subclasses override to choose the profile controller and plugin installer; the defaults
 * are UnsupportedProfileController and NoOpPluginInstaller.
 */
package afw.cope;

import com.google.inject.Singleton;

import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("cope")
public class CopeModuleBase extends BaseBindingsModule {

    void bindProfileController() {
        bind(CopeProfileManager.class).to(UnsupportedProfileController.class);
    }

    void bindPluginInstaller() {
        bind(PluginInstaller.class).to(NoOpPluginInstaller.class).in(Singleton.class);
    }

    @Override
    protected void configure() {
        bindProfileController();
        bindPluginInstaller();
    }

}
