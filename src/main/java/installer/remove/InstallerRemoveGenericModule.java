/*
 * For the generic vendor detector group, AgentInstallerRemover resolves to one shared
 * AdminInstallerRemover, so lockdown messages also start removal.
 */
package installer.remove;

import com.google.inject.Singleton;

import app.policy.Vendor2;

import app.modules.DetectorGroup;
import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@DetectorGroup(Vendor2.GENERIC)
@ModuleId("installer-remove")
public class InstallerRemoveGenericModule extends BaseBindingsModule {

    @Override
    protected void configure() {
        bind(AgentInstallerRemover.class).to(AdminInstallerRemover.class).in(Singleton.class);
    }
}
