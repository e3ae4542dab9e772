/*
 * Extends the VPN client module for the listed Android Enterprise modes on Google devices. It adds
 * a singleton PulseSecureConnectionManager, a policy provider under key (D, J) and an
 * AuthModeReader for protocol J.
 */
package app.vpn;

import app.policy.DeviceModel2;
import static app.policy.DeviceModel2.*;
import static app.policy.Vendor2.GOOGLE;

import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.vpn.config.AuthModeReader;

@RecipeGroup({
  AFW_MANAGED_PROFILE,
  AFW_MANAGED_DEVICE,
  AFW_COPE_MANAGED_DEVICE,
  AFW_COPE_MANAGED_PROFILE,
  AFW_ORGANIZATION_OWNED_MANAGED_PROFILE
})
@DetectorGroup(GOOGLE)
@ModuleId("vpn-client")
public class GoogleVpnBaseModule extends VpnClientModule {
  @Override
  protected void configure() {
    super.configure();
    bind(PulseSecureConnectionManager.class).in(Singleton.class);

    // The second key part, J, is the same letter used for the protocol reader below, pairing the
    // policy with its settings reader.
    getVpnPolicyManagerBinder().addBinding(VpnPolicyKey.of("D", "J")).to(PulseSecureVpnProvider.class).in(Singleton.class);
    getVpnProtocolSettingsReaderBinder().addBinding("J").to(AuthModeReader.class).in(Singleton.class);
  }
}
