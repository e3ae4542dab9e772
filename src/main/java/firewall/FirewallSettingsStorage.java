/*
 * Reads firewall policy values from the "Firewall" settings section: the mode, the generic-mode
 * flag, the URL-filter flag, and rule lists whose keys share a prefix, such as Allow0 and Allow1.
 * readRules collects every string value whose key starts with a given prefix. getRulesFor maps a
 * FirewallRuleType to its prefix, and getBlockedUrls uses "BlockedURLs". writeRules and
 * removeRulesWithPrefix write and delete keys of the same indexed form.
 */
package firewall;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import app.settings.SectionPayload;
import app.settings.SettingsKey;
import app.settings.SettingsSection;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

public class FirewallSettingsStorage extends SectionPayload {

    private static final String EMPTY_KEY = "";
    static final String MODE_NONE = "None";
    static final String FIREWALL_SECTION = "Firewall";
    static final String ALLOW_SECTION = "Allow";
    static final String DENY_SECTION = "Deny";
    static final String REROUTE_SECTION = "Reroute";
    static final String EXCEPTIONS_SECTION = "Exceptions";
    static final String BLOCKED_URLS_SECTION = "BlockedURLs";
    static final SettingsKey URL_FILTER_KEY = SettingsKey.of(FIREWALL_SECTION, "URLFilter");
    static final SettingsKey RULES_KEY = SettingsKey.of(FIREWALL_SECTION, "Rules");
    static final SettingsKey TYPE_KEY = SettingsKey.of(FIREWALL_SECTION, "Type");

    @Inject
    public FirewallSettingsStorage(SettingsStorage settingsStorage) {
        super(FIREWALL_SECTION, settingsStorage);
    }

    /**
     * Keys are the prefix followed by the list index. For example, rules [a, b] with key "Allow"
     * are stored as Allow0=a and Allow1=b.
     */
    private void writeRules(String sectionName, String key, List<String> rules) {
        SettingsSection section = storage.getSection(SettingsKey.of(sectionName).withSuffix(EMPTY_KEY).format());
        for (int i = 0; i < rules.size(); i++) {
            String rule = rules.get(i);
            SettingsKey settingsKey = SettingsKey.of(section.getSectionName(), key + i);
            StorageValue value = StorageValue.of(rule);
            storage.putValue(settingsKey, value);
        }
    }

    /**
     * Matching is by prefix, so prefix "Allow" also removes any other key that starts with
     * "Allow".
     */
    private void removeRulesWithPrefix(String sectionName, String prefix) {
        SettingsSection section = storage.getSection(SettingsKey.of(sectionName).withSuffix(EMPTY_KEY).format());
        for (String key : section.getKeys()) {
            if (key.startsWith(prefix)) {
                storage.removeValue(SettingsKey.of(section.getSectionName(), key));
            }
        }
    }

    /**
     * Order follows section.getKeys(), not the numeric suffix, and entries that are not strings
     * are skipped. For example, keys Deny0 and Deny1 with string values give a two-element list.
     */
    private List<String> readRules(String sectionName, String keyName) {
        SettingsSection section = storage.getSection(SettingsKey.of(sectionName).withSuffix(EMPTY_KEY).format());
        List<String> data = new ArrayList<>();
        for (String key : section.getKeys()) {
            if (key.startsWith(keyName)) {
                Optional<String> value = section.getEntry(key).asString();
                if (value.isPresent()) {
                    data.add(value.get());
                }
            }
        }
        return data;
    }

    /**
     * Covers all four enum values; the default branch throws only for a value outside these four.
     */
    private static String getSectionId(FirewallRules.FirewallRuleType type) {
        switch (type) {
            case RULE_ALLOW:
                return ALLOW_SECTION;
            case RULE_DENY:
                return DENY_SECTION;
            case RULE_REROUTE:
                return REROUTE_SECTION;
            case RULE_EXCEPTIONS:
                return EXCEPTIONS_SECTION;
            default:
                throw new UnsupportedOperationException(String.format(
                        "[FirewallSettingsStorage][getSectionId]'%s' rule type is not supported", type.toString()));
        }
    }

    /**
     * True when Type holds "Generic" in any letter case; an absent or different value gives false.
     */
    public boolean isGenericMode() {
        return storage.getValue(TYPE_KEY)
                .asString()
                .transform(value -> "Generic".equalsIgnoreCase(value))
                .or(false);
    }

    public List<String> getBlockedUrls() {
        return readRules(FIREWALL_SECTION, BLOCKED_URLS_SECTION);
    }

    public List<String> getRulesFor(final FirewallRules.FirewallRuleType ruleType) {
        return readRules(FIREWALL_SECTION, getSectionId(ruleType));
    }

    /**
     * Falls back to MODE_NONE when no mode is stored, which doApplyInternal treats as clear-only.
     */
    public String getFirewallMode() {
        return storage.getValue(RULES_KEY.withSuffix(EMPTY_KEY))
                .asString()
                .or(MODE_NONE);
    }

    /**
     * Only the integer 1 enables filtering; a missing value, a non-integer value or any other
     * number gives false.
     */
    public boolean isUrlFilterEnabled() {
        return storage.getValue(URL_FILTER_KEY.withSuffix(EMPTY_KEY))
                .asInteger()
                .or(0) == 1;
    }
}
