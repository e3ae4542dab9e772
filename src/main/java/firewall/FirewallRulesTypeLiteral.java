/*
 * Captures FirewallRules as a Guice TypeLiteral, so GenericFirewallKotlinModule can bind it
 * through the Kotlin binder.
 */
package firewall;

import com.google.inject.TypeLiteral;

public final class FirewallRulesTypeLiteral extends TypeLiteral<FirewallRules> {
}
