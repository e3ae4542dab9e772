package wifi.access;

import java.util.List;

/**
 * Rule types are handled independently. Applying or clearing one type leaves the entries of the
 * other type in place.
 */
public interface AccessRuleHandler {

    /**
     * Each method takes one of these values and selects which device list it works on.
     */
    enum AccessRuleType {
        RULE_EXCEPTION, // whitelist
        RULE_DENY // blacklist
    }

    /**
     * Applies rules of a given type - overrides any present rules.
     * In case of {@link AccessRuleType#RULE_EXCEPTION}, adds ssids to whitelist.
     * In case of {@link AccessRuleType#RULE_DENY}, adds ssids as blacklisted.
     * @param ruleType type of the rule to apply.
     * @param ssids list of ssids to be whitelisted/blacklisted.
     * @throws WifiAccessRuleException something bad happened during the application.
     */
    void apply(AccessRuleType ruleType, List<String> ssids) throws WifiAccessRuleException;

    /**
     * Retrieves a list of rules, presently set for a given access rule type.
     * @param ruleType access rule type.
     * @return list of rules.
     */
    List<String> getRules(AccessRuleType ruleType);

    /**
     * Clears rules, presently applied for a given access rule type.
     * @param ruleType access rule type.
     * @throws WifiAccessRuleException something bad happened during the cleanup.
     */
    void clear(AccessRuleType ruleType) throws WifiAccessRuleException;
}
