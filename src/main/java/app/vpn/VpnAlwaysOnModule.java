/*
 * On top of the base VPN configuration for the listed Samsung MDM groups, adds a singleton
 * VpnProfileConfigurator and registers AlwaysOnScriptCommand under the script command name
 * setalwaysonvpn.
 */
package app.vpn;

import app.policy.DeviceModel2;
import static app.policy.DeviceModel2.*;
import static app.policy.Vendor2.SAMSUNG;

import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.vpn.script.AlwaysOnScriptCommand;

@RecipeGroup({SAMSUNG_MDM4,SAMSUNG_MDM401,SAMSUNG_MDM5, SAMSUNG_MDM55, SAMSUNG_MDM57})
@DetectorGroup(SAMSUNG)
@ModuleId("vpn")
public class VpnAlwaysOnModule extends VpnModule.Configuration {

  @Override
  protected void configure() {
    super.configure();
    bind(VpnProfileConfigurator.class).in(Singleton.class);
    // The command name is the map key through which a script reaches AlwaysOnScriptCommand.
    getScriptCommandBinder()
        .addBinding("setalwaysonvpn")
        .to(AlwaysOnScriptCommand.class)
        .in(Singleton.class);
  }
}
