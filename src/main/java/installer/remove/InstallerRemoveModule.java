/*
 * By default, AgentInstallerRemover resolves to one shared BootInstallerRemover under the
 * installer-remove module id.
 */
package installer.remove;

import com.google.inject.Singleton;

import app.modules.BaseBindingsModule;
import app.modules.ModuleId;

@ModuleId("installer-remove")
public class InstallerRemoveModule extends BaseBindingsModule {

    @Override
    protected void configure() {
        bind(AgentInstallerRemover.class).to(BootInstallerRemover.class).in(Singleton.class);
    }
}
