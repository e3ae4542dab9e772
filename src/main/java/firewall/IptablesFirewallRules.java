/*
 * Implements FirewallRules through the device firewall policy's iptables calls. Allow, deny and
 * reroute rules each pass a single rule string to the matching add call, while exception rules are
 * logged as unsupported and rejected. setProxyEnabled switches both the proxy option and iptables
 * itself. removeRules and logRules call the policy directly.
 */
package firewall;

import android.app.enterprise.FirewallPolicy;

import com.google.inject.Inject;

import app.util2.Preconditions2;
import app.util2.StringUtils;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IptablesFirewallRules extends BaseFirewallRules {

    private static final Logger logger = LoggerFactory.getLogger(IptablesFirewallRules.class);

    /**
     * RULE_EXCEPTIONS is left out, so FirewallPolicyApplier never sends exception rules to this
     * back end.
     */
    private static final FirewallRuleType[] supportedRuleTypes = {
            FirewallRuleType.RULE_ALLOW,
            FirewallRuleType.RULE_DENY,
            FirewallRuleType.RULE_REROUTE
    };

    private final FirewallPolicy firewallPolicy;

    @Inject
    public IptablesFirewallRules(FirewallPolicy firewallPolicy) {
        super(supportedRuleTypes);
        this.firewallPolicy = firewallPolicy;
    }

    @Override
    public void setProxy(String proxyServer, int proxyPort) {
        // Rejects an empty host or a non-positive port before the policy is touched. The port is
        // passed as its decimal string, e.g. 8080 becomes "8080".
        Preconditions2.checkNotEmpty(proxyServer, "proxyServer parameter can't be null or empty.");
        Preconditions2.checkArgument(proxyPort > 0, "proxyPort parameter should be greater than zero.");

        logger.debug("begin - host: {}, port: {}", proxyServer, proxyPort);
        firewallPolicy.setIptablesProxyRules(proxyServer, Integer.toString(proxyPort));
        logger.debug("end");
    }

    @Override
    public boolean removeRules() {
        return firewallPolicy.removeIptablesRules();
    }

    @Override
    public boolean setProxyEnabled(boolean enabled) {
        firewallPolicy.setIptablesProxyOption(enabled);
        firewallPolicy.setIptablesOption(enabled);
        logger.info("IP-Table rules enabled: {}!", enabled);
        return true;
    }

    @Override
    protected boolean applyRule(String rule, FirewallRuleType ruleType) {
        // Empty rules are reported as invalid without calling the policy.
        if (StringUtils.isEmpty(rule)) {
            return false;
        }
        // Each rule is sent alone in a one-element list.
        List<String> rules = Arrays.asList(rule);
        switch (ruleType) {
            case RULE_ALLOW:
                return firewallPolicy.addIptablesAllowRules(rules);
            case RULE_DENY:
                return firewallPolicy.addIptablesDenyRules(rules);
            case RULE_REROUTE:
                return firewallPolicy.addIptablesRerouteRules(rules);
            case RULE_EXCEPTIONS:
                logger.warn("*** Exceptions not supported ***");
                break;
        }
        return false;
    }

    @Override
    protected void logRules() {
        List<String> rules = firewallPolicy.getIptablesRules();
        logger.debug("Current IP-Table Rules: {}", Arrays.toString(rules.toArray()));
    }
}
