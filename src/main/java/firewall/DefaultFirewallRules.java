package firewall;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The rules of a device that has no firewall of its own: it supports no rule type, so no rule is
 * applied, a proxy is not set, and the firewall is never enabled.
 */
public class DefaultFirewallRules extends BaseFirewallRules {

    private static final Logger logger = LoggerFactory.getLogger(DefaultFirewallRules.class);

    public DefaultFirewallRules() {
        super(new FirewallRuleType[0]);
    }

    @Override
    public boolean setProxyEnabled(boolean enabled) {
        if (enabled) {
            logger.info("*** Not supported ***");
        }
        return false;
    }

    @Override
    public boolean removeRules() {
        return true;
    }

    @Override
    public void setProxy(String proxyServer, int proxyPort) {
        logger.info("*** Not supported ***");
    }

    @Override
    protected boolean applyRule(String rule, FirewallRuleType ruleType) {
        return false;
    }

    @Override
    protected void logRules() {
    }
}
