package wifi.access;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import app.settings.SettingsSection;
import app.settings.SettingsStorage;

/**
 * Storage provider class for handling Wi-Fi Access control rules storage/retrieval.
 * Entries are read from the "WifiAccessRule" section; keys starting with "Exception" hold whitelisted
 * networks and keys starting with "Deny" hold blacklisted networks.
 */
public class WifiAccessRuleStorage {
    static final String RULE_KEY = "WifiAccessRule";
    static final String TYPE_EXCEPTION = "Exception";
    static final String TYPE_DENY = "Deny";

    private final SettingsStorage storage;

    @Inject
    public WifiAccessRuleStorage(final SettingsStorage storage) {
        this.storage = storage;
    }

    /**
     * Matches keys by prefix, so keys such as Deny1 and Deny2 both count, in the section's key
     * order. Entries without a string value are skipped.
     */
    private List<String> collectRules(final String key, final String ruleType) {
        final SettingsSection section = storage.getSection(key);
        List<String> rules = new ArrayList<>();
        for (String entryKey : section.getKeys()) {
            if (entryKey.startsWith(ruleType)) {
                final Optional<String> entry = section.getEntry(entryKey).getString();
                if (entry.isPresent()) {
                    rules.add(entry.get());
                }
            }
        }
        return rules;
    }

    /**
     * Removes all stored Wi-Fi access rules
     */
    public void clear() {
        // Drops the whole section, both types at once. Rules already applied on the device are not
        // touched here.
        storage.deleteSection(RULE_KEY);
    }

    /**
     * Collects Wi-Fi access rules from the rules storage provider.
     * Collects either rule exceptions (white listing) or Wi-Fi network deny (black listing) entries.
     *
     * @param ruleType type of the access rule.
     * @return list of Wi-Fi SSID entries
     */
    public List<String> getRules(final AccessRuleHandler.AccessRuleType ruleType) {
        // Any type other than RULE_EXCEPTION reads the Deny keys.
        String key = TYPE_DENY;
        if (ruleType == AccessRuleHandler.AccessRuleType.RULE_EXCEPTION) {
            key = TYPE_EXCEPTION;
        }
        return collectRules(RULE_KEY, key);
    }
}
