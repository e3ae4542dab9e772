/*
 * Implements AccessRuleHandler on the vendor WifiPolicy API, mapping RULE_DENY to its SSID
 * blacklist and RULE_EXCEPTION to its whitelist. apply replaces a list: it clears any present
 * entries, adds the new SSIDs, then turns the SSID restriction on if it is off. clear empties one
 * list and turns the restriction off once both lists are empty. getRules flattens the entries of
 * every returned WifiControlInfo and returns the entries gathered so far if the read fails. All
 * three methods are synchronized on the handler, so the clear-then-add in apply cannot interleave
 * with another call on this instance.
 */
package wifi.access;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.samsung.android.knox.net.wifi.WifiControlInfo;
import com.samsung.android.knox.net.wifi.WifiPolicy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.text.Joiner2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WifiSsidAccessRuleHandler implements AccessRuleHandler {
    /**
     * If a deny list contains this entry, only the wildcard is sent to the blacklist, and the
     * other SSIDs given with it are dropped.
     */
    private static final String WILDCARD = "*";

    private static final Logger LOG = LoggerFactory.getLogger(WifiSsidAccessRuleHandler.class);

    private final WifiPolicy wifiPolicy;

    /**
     * @param wifiPolicy the OEM api for Wi-Fi access rules (allow/deny).
     */
    @Inject
    public WifiSsidAccessRuleHandler(final WifiPolicy wifiPolicy) {
        this.wifiPolicy = wifiPolicy;
    }

    @Override
    public synchronized void apply(final AccessRuleType ruleType, final List<String> rules) throws WifiAccessRuleException {
        try {
            // Clear previous rules if set
            if (!getRules(ruleType).isEmpty()) {
                // clear may switch the restriction off if the other list is empty too; it is
                // switched back on below once new rules are added.
                clear(ruleType);
            }

            // An empty list only clears. Nothing is added, and the restriction stays as clear left
            // it.
            if (!rules.isEmpty()) {
                if (ruleType == AccessRuleType.RULE_DENY) { // blacklist
                    // Example: rules ["Office", "*"] blacklist just "*"; rules ["Office", "Lab"]
                    // blacklist both.
                    if (rules.contains(WILDCARD)) {
                        wifiPolicy.addWifiSsidsToBlackList(Arrays.asList(WILDCARD)); // black list all
                        LOG.warn("Blacklisted all configured Wi-Fi SSIDs");
                    } else {
                        wifiPolicy.addWifiSsidsToBlackList(rules);
                        LOG.warn("Blacklisted Wi-Fi SSIDs {{}}", Joiner2.on(",").join(rules));
                    }
                } else { // whitelist
                    wifiPolicy.addWifiSsidsToWhiteList(rules);
                    LOG.warn("Whitelisted Wi-Fi SSIDs {{}}", Joiner2.on(",").join(rules));
                }

                // Checked after adding, so the restriction is active whenever a list has just
                // received entries.
                if (!wifiPolicy.isWifiSsidRestrictionActive()) {
                    wifiPolicy.activateWifiSsidRestriction(true);
                    LOG.info("Activated Wi-Fi SSID Blacklist/Whitelist activation!");
                }
            }
        } catch (RuntimeException exception) {
            // Runtime errors from the policy API become the checked WifiAccessRuleException.
            // Errors from the getRules call above are already caught inside getRules.
            throw new WifiAccessRuleException("Unable to activate access rule", exception);
        }
    }

    @Override
    public synchronized List<String> getRules(final AccessRuleType ruleType) {
        List<String> rules = new ArrayList<String>();

        try {
            List<WifiControlInfo> wifiControlInfos;
            if (ruleType == AccessRuleType.RULE_DENY) {
                wifiControlInfos = wifiPolicy.getWifiSsidsFromBlackLists();
            } else {
                wifiControlInfos = wifiPolicy.getWifiSsidsFromWhiteLists();
            }

            // A null result from the API is treated the same as no rules.
            if (wifiControlInfos != null && !wifiControlInfos.isEmpty()) {
                for (final WifiControlInfo wifiControlInfo : wifiControlInfos) {
                    // Entries of all WifiControlInfo objects are concatenated in order, and
                    // duplicates are kept.
                    rules.addAll(wifiControlInfo.entries);
                }
            }
        } catch (RuntimeException exception) {
            // take care of cases where the request failed
            LOG.warn("Failed to retrieve access rule {}", ruleType, exception);
        }

        // After a failure, whatever entries were gathered before it (often none) are returned
        // instead of an error.
        return rules;
    }

    @Override
    public synchronized void clear(final AccessRuleType ruleType) throws WifiAccessRuleException {
        try {
            if (ruleType == AccessRuleType.RULE_DENY) {
                wifiPolicy.clearWifiSsidsFromBlackList();
                LOG.debug("Cleared Wi-Fi SSID Blacklist!");
            } else {
                wifiPolicy.clearWifiSsidsFromWhiteList();
                LOG.debug("Cleared Wi-Fi SSID Whitelist!");
            }

            // Both lists are read again after clearing, and a null result counts as empty.
            final Optional<List<WifiControlInfo>> blackwhiteInfo = Optional.fromNullable(wifiPolicy.getWifiSsidsFromBlackLists());
            final Optional<List<WifiControlInfo>> whiteInfo = Optional.fromNullable(wifiPolicy.getWifiSsidsFromWhiteLists());
            // deactivates the SSID restriction once neither list holds entries
            if ((!blackwhiteInfo.isPresent() || blackwhiteInfo.get().isEmpty())
                    && (!whiteInfo.isPresent() || whiteInfo.get().isEmpty())) {
                // Turned off only when both lists are empty, so clearing one list keeps the other
                // enforced.
                wifiPolicy.activateWifiSsidRestriction(false);
            }
        } catch (RuntimeException e) {
            throw new WifiAccessRuleException("Failed to clear access rule", e);
        }
    }
}
