/*
 * Binds FirewallRules annotated @Named("Generic") to DefaultFirewallRules through the Kotlin
 * binder, supplying the generic rule set that FirewallPolicyApplier injects.
 */
package firewall;

import com.google.inject.binder.AnnotatedBindingBuilder;
import com.google.inject.name.Named;
import com.google.inject.name.Names;

import app.binding.KotlinBindingModule;
import binding.BindingWrapper;
import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("firewall-generic")
public final class GenericFirewallKotlinModule extends KotlinBindingModule {

    @Override
    protected void configure() {
            AnnotatedBindingBuilder builder = getKotlinBinder().bind(new FirewallRulesTypeLiteral());
            BindingWrapper binder = new BindingWrapper<>(builder);
            // Must match the @Named("Generic") on FirewallPolicyApplier's constructor parameter,
            // or the applier would not receive this binding.
            Named named = Names.named("Generic");
            binder.annotatedWith(named)
                    .getDelegate()
                    .to((new DefaultFirewallRulesTypeLiteral()));
    }
}
