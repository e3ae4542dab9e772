package device.control;

import app.modules.ActionLaunchModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.wipe.AgentWiper;
import app.wipe.AgentWiperImpl;
import app.wipe.DefaultWipeActions;
import app.wipe.WipeActions;

@ManagedModes
@ModuleId("post-device-wipe")
public class PostWipeModule extends ActionLaunchModule{
    @Override
    public void configure(){
        // Default post-wipe steps; the Google module with the same id binds
        // DeviceWipeHandler instead.
        bind(WipeActions.class).to(DefaultWipeActions.class);
        bind(AgentWiper.class).to(AgentWiperImpl.class);
    }
}
