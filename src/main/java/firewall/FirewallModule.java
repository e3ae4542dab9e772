/*
 * Guice module that binds FirewallPolicyApplier as a singleton and exposes it as the "Firewall"
 * apply command. FirewallRules is bound through an overridable hook that defaults to
 * DefaultFirewallRules.
 */
package firewall;

import com.google.inject.Singleton;

import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;

import app.script.CommandProvider;

@ManagedModes
@ModuleId("firewall")
public class FirewallModule extends BaseBindingsModule {

    @Override
    protected void configure() {
        bindFirewallRules();
        bind(FirewallPolicyApplier.class).in(Singleton.class);
        getApplyCommandBinder().addBinding("Firewall").toProvider(CommandProvider.of(FirewallPolicyApplier.class)).in(Singleton.class);
    }

    /**
     * Hook called from configure; subclasses override it to choose a different unnamed
     * FirewallRules back end.
     */
    protected void bindFirewallRules() {
        bind(FirewallRules.class).to(DefaultFirewallRules.class).in(Singleton.class);
    }
}
