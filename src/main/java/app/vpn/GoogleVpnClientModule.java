/*
 * Narrows the Google VPN module to Android N and later, and overrides bindPolicyManager to
 * register AlwaysOnVpnController as a singleton policy manager under key (N, N).
 */
package app.vpn;

import android.os.Build;

import app.policy.DeviceModel2;
import static app.policy.DeviceModel2.*;
import static app.policy.Vendor2.GOOGLE;

import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;

@RecipeGroup({ AFW_MANAGED_PROFILE, AFW_MANAGED_DEVICE, AFW_COPE_MANAGED_DEVICE, AFW_COPE_MANAGED_PROFILE, AFW_ORGANIZATION_OWNED_MANAGED_PROFILE })
@VersionRange(min = Build.VERSION_CODES.N)
@DetectorGroup(GOOGLE)
@ModuleId("vpn-client")
public class GoogleVpnClientModule extends GoogleVpnBaseModule {
  @Override
  protected void bindPolicyManager() {
    // This adds to the same policy-manager binder as the inherited (D, J) entry, so the keys must
    // stay distinct.
    getVpnPolicyManagerBinder().addBinding(VpnPolicyKey.of("N", "N")).to(AlwaysOnVpnController.class).in(Singleton.class);
  }
}
