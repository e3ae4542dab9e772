/*
 * Guice module that extends SyveTroObserverModule and binds AgentRestartHandler as a singleton. It
 * is tagged with the GOOGLE detector group, two managed modes, the ZEBRA_EMDK recipe model and a
 * minimum version of 26.
 */
package app.policy;

import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.remotecontrol.AgentRestartHandler;

@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("soti-syvetro-plugin-observer")

@ManagedModes({DeviceModel.AFW_COPE_MANAGED_DEVICE,  DeviceModel.AFW_MANAGED_DEVICE})

@RecipeGroup(DeviceModel.ZEBRA_EMDK)
@VersionRange(min = 26)
public class SotiPluginModule extends SyveTroObserverModule {
    @Override
    protected void configure() {
        bind(AgentRestartHandler.class).in(Singleton.class);
    }
}
