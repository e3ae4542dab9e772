/*
 * For the Samsung vendor detector group and the ELM model recipe group, AgentInstallerRemover
 * resolves to one shared SamsungElmInstallerRemover, under the same module id as the default and
 * generic modules.
 */
package installer.remove;

import com.google.inject.Singleton;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.BaseBindingsModule;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;

@RecipeGroup(DeviceModel2.SAMSUNG_ELM)
@DetectorGroup(Vendor2.SAMSUNG)
@ModuleId("installer-remove")
public class SamsungInstallerRemoveModule extends BaseBindingsModule {

    @Override
    protected void configure() {
        bind(AgentInstallerRemover.class).to(SamsungElmInstallerRemover.class).in(Singleton.class);
    }
}
