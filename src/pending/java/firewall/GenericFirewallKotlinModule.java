package firewall;

import com.google.inject.binder.AnnotatedBindingBuilder;
import com.google.inject.name.Named;
import com.google.inject.name.Names;

import app.binder.AnnotatedBinder;
import app.binder.impl.AnnotatedBinderImpl;
import app.binding.KotlinBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;

/**
 * Binds the FirewallRules named "Generic" to DefaultFirewallRules. No scope is set here.
 */
@ManagedModes
@ModuleId("firewall-generic")
public final class GenericFirewallKotlinModule extends KotlinBindingsModule {

    @Override
    protected void configure() {
            // Type literals name the bound types so the binder can take them as generic types.
            AnnotatedBindingBuilder builder = getKotlinBinder().bind(new FirewallRulesTypeLiteral());
            AnnotatedBinder binder = new AnnotatedBinderImpl<>(builder);
            Named named = Names.named("Generic");
            binder.annotatedWith(named)
                    .getDelegate()
                    .to((new DefaultFirewallRulesTypeLiteral()));
    }
}
