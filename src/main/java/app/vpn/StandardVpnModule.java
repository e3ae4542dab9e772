/*
 * Guice module that extends VpnProtocolModule's bindings with one shared StandardVpnProvider. That
 * provider serves both as VpnProfileManager and as the policy manager for seven VPN policy keys.
 * The annotations give managed modes, priority 10 and a recipe group of device models.
 */
package app.vpn;

import app.modules.ManagedModes;
import app.modules.ModulePriority;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;

import com.google.inject.Singleton;

@ManagedModes
@ModulePriority(10)
@RecipeGroup({
  DeviceModel2.SOTI_MDM10,
  DeviceModel2.SOTI_MDM118,
  DeviceModel2.SOTI_MDM120,
  DeviceModel2.SOTI_MDM122,
  DeviceModel2.SOTI_MDM125,
  DeviceModel2.SOTI_MDM126,
  DeviceModel2.SOTI_MDM127,
  DeviceModel2.SOTI_MDM22})
@ModuleId("vpn")
public class StandardVpnModule extends VpnProtocolModule {

    @Override
    protected void configure() {
        // The parent's configure runs first so its bindings are kept alongside these.
        super.configure();
        bind(StandardVpnProvider.class).in(Singleton.class);
        // StandardVpnProvider has its own singleton binding, so this link and each map entry below
        // resolve to that one instance.
        bind(VpnProfileManager.class).to(StandardVpnProvider.class).in(Singleton.class);

        // All keys share "D" and differ in the second part; "P" and "X" match
        // PptpCredentials.POLICY_KEY and IpsecVpnType.IPSEC_TYPE. Supporting another type needs
        // one more line like these.
        getVpnPolicyManagerBinder().addBinding(VpnPolicyKey.of("D", "P")).to(StandardVpnProvider.class).in(Singleton.class);
        getVpnPolicyManagerBinder().addBinding(VpnPolicyKey.of("D", "L")).to(StandardVpnProvider.class).in(Singleton.class);
        getVpnPolicyManagerBinder().addBinding(VpnPolicyKey.of("D", "X")).to(StandardVpnProvider.class).in(Singleton.class);
        getVpnPolicyManagerBinder().addBinding(VpnPolicyKey.of("D", "Y")).to(StandardVpnProvider.class).in(Singleton.class);
        getVpnPolicyManagerBinder().addBinding(VpnPolicyKey.of("D", "Z")).to(StandardVpnProvider.class).in(Singleton.class);
        getVpnPolicyManagerBinder().addBinding(VpnPolicyKey.of("D", "M")).to(StandardVpnProvider.class).in(Singleton.class);
        getVpnPolicyManagerBinder().addBinding(VpnPolicyKey.of("D", "O")).to(StandardVpnProvider.class).in(Singleton.class);
    }
}
