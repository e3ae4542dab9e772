package device.control;

import android.os.Build;

import app.modules.ActionLaunchModule;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import app.wipe.AgentWiper;
import app.wipe.AgentWiperImpl;
import app.wipe.DeviceWipeHandler;
import app.wipe.WipeActions;

/**
 * COPE managed profiles on API 26 and later use DeviceWipeHandler; the bindings are
 * unscoped, so each injection gets a new instance.
 */
@RecipeGroup({DeviceModel2.AFW_COPE_MANAGED_PROFILE})
@VersionRange(min = Build.VERSION_CODES.O)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("post-device-wipe")
public class PostWipeGoogleModule extends  ActionLaunchModule{
    @Override
    public void configure(){
        bind(WipeActions.class).to(DeviceWipeHandler.class);
        bind(AgentWiper.class).to(AgentWiperImpl.class);
    }
}
