/*
 * Captures DefaultFirewallRules as a Guice TypeLiteral, used as the binding target in
 * GenericFirewallKotlinModule.
 */
package firewall;

import com.google.inject.TypeLiteral;

public final class DefaultFirewallRulesTypeLiteral extends TypeLiteral<DefaultFirewallRules> {
}
