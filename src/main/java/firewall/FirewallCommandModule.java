/*
 * Guice module for the listed managed device models. It replaces the default FirewallRules binding
 * with the iptables back end as a singleton, and registers the setfirewallproxy and
 * setfirewallproxystate script commands on top of the parent module's bindings.
 */
package firewall;

import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;

@ManagedModes({DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_DEVICE})
@RecipeGroup({DeviceModel2.SAMSUNG_MDM4, DeviceModel2.SAMSUNG_MDM401, DeviceModel2.SAMSUNG_MDM5})
@ModuleId("firewall")
public class FirewallCommandModule extends FirewallModule {

    @Override
    protected void bindFirewallRules() {
        bind(FirewallRules.class).to(IptablesFirewallRules.class).in(Singleton.class);
    }

    @Override
    protected void configure() {
        // Must run first: it binds the applier and the Firewall apply command, and through
        // bindFirewallRules it calls this class's override.
        super.configure();
        getScriptCommandBinder().addBinding(SetFirewallProxyCommand.proxyCommandName).to(SetFirewallProxyCommand.class);
        getScriptCommandBinder().addBinding(SetFirewallProxyStateCommand.proxyStateCommandName).to(SetFirewallProxyStateCommand.class);
    }
}
