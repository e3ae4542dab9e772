/*
 * Contract for a firewall back end: apply rules by type, remove rules, set and toggle a proxy, and
 * set URL blocking and filtering.
 */
package firewall;

import java.util.List;

public interface FirewallRules {
    /**
     * Rule categories; each implementation lists in getRuleTypes the ones it handles, and only
     * those are applied.
     */
    enum FirewallRuleType {
        RULE_ALLOW,
        RULE_DENY,
        RULE_REROUTE,
        RULE_EXCEPTIONS
    }

    boolean setProxyEnabled(boolean enabled);

    boolean removeRules();

    void setProxy(String proxyServer, int proxyPort);

    List<FirewallRuleType> getRuleTypes();

    void applyRules(List<String> rules, FirewallRuleType ruleType);

    void setBlockedUrls(List<String> blockedUrls);

    void setUrlFilterEnabled(boolean state);
}
