/*
 * Shared base for FirewallRules back ends. It keeps the fixed list of rule types a back end
 * supports, and implements applyRules as a loop that lowercases each rule and hands it to the
 * subclass's applyRule, logging the live rules through logRules before and after. URL blocking and
 * URL filtering are accepted but only log "not supported" when given something to do. Subclasses
 * supply applyRule, logRules and the rest of the interface.
 */
package firewall;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseFirewallRules implements FirewallRules {

    private static final Logger logger = LoggerFactory.getLogger(BaseFirewallRules.class);

    private final List<FirewallRuleType> ruleTypes;

    public BaseFirewallRules(FirewallRuleType[] ruleTypes) {
        // Wrapped unmodifiable so callers of getRuleTypes cannot change it. Arrays.asList is a
        // view over the array, so the array passed in must not change afterwards.
        this.ruleTypes = Collections.unmodifiableList(Arrays.asList(ruleTypes));
    }

    @Override
    public void setBlockedUrls(List<String> blockedUrls) {
        if (!blockedUrls.isEmpty()) {
            logger.info("*** Not supported ***");
        }
    }

    @Override
    public void setUrlFilterEnabled(boolean value) {
        if (value) {
            logger.info("*** Not supported ***");
        }
    }

    @Override
    public void applyRules(List<String> rules, FirewallRuleType ruleType) {
        logger.warn("IP-Tables {{}, rules={}} configuring.", ruleType.name(),
                Arrays.toString(rules.toArray()));

        logger.debug("Begin adding Firewall Rules.");
        logRules();

        // A rule that fails is logged and skipped, the remaining rules are still applied, and no
        // failure is reported to the caller.
        for (String eachRule : rules) {
            // Lowercased using the default locale, e.g. "Example.COM;80" becomes "example.com;80"
            // before applyRule sees it.
            String rule = eachRule.toLowerCase();
            if (!applyRule(rule, ruleType)) {
                logger.debug("IP-Tables, invalid rule '{}'.", rule);
            }
        }

        logger.debug("Done adding Firewall Rules.");
        logRules();
    }

    @Override
    public List<FirewallRuleType> getRuleTypes() {
        return ruleTypes;
    }

    protected String extractHost(String rule) {
        final String[] splits = rule.split(";");
        return splits[0];
    }

    protected boolean isIpv6Address(String ipAddress) {
        try {
            // A host name rather than a literal may trigger a DNS lookup; any exception yields
            // false, so unresolvable input counts as not IPv6.
            InetAddress inetAddress = InetAddress.getByName(ipAddress);
            return inetAddress instanceof Inet6Address;
        } catch (Exception e) {
            logger.error("Exception for the ipAddress: {}", ipAddress);
            return false;
        }
    }

    protected abstract boolean applyRule(String rule, FirewallRuleType ruleType);

    protected abstract void logRules();
}
