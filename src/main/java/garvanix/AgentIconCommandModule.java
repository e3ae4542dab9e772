/*
 * For the AFW_COPE_MANAGED_DEVICE group in Vendor2.GOOGLE, registers AgentIconCommand as one
 * shared instance under the script command name "__agenticon".
 */
package garvanix;

import com.google.inject.Singleton;

import app.modules.BaseBindingsModule;
import app.modules.RecipeGroup;
import app.modules.DetectorGroup;
import app.modules.ModuleId;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import commands.AgentIconCommand;

@RecipeGroup({DeviceModel2.AFW_COPE_MANAGED_DEVICE})
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId(value = "agent-icon-command")
public class AgentIconCommandModule extends BaseBindingsModule {
    @Override
    protected void configure() {
        // getScriptCommandBinder() supplies the string-keyed command binder inherited from
        // BaseBindingsModule.
        getScriptCommandBinder().addBinding("__agenticon").to(AgentIconCommand.class).in(Singleton.class);
    }
}
