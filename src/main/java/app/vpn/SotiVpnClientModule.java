/*
 * Supplies AlwaysOnVpnService as the client class for the base VPN client module on Android N and
 * later in the listed Android Enterprise modes.
 */
package app.vpn;

import android.os.Build;

import app.policy.DeviceModel2;
import static app.policy.DeviceModel2.*;

import app.alwayson.AlwaysOnVpnService;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import comm.messages.SubscriberFix;

@RecipeGroup({
  AFW_MANAGED_DEVICE,
  AFW_MANAGED_PROFILE,
  AFW_COPE_MANAGED_PROFILE,
  AFW_ORGANIZATION_OWNED_MANAGED_PROFILE
})
@VersionRange(min = Build.VERSION_CODES.N)
@ModuleId("soti-vpn-client")
public final class SotiVpnClientModule extends BaseVpnClientModule {
  @Override
  protected Class<? extends SubscriberFix> getClientClass() {
    return AlwaysOnVpnService.class;
  }
}
