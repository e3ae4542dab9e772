/*
 * Reads the stored URL blocklist and allowlist from the "UrlBlacklist" settings section. Each list
 * keeps a count value plus one indexed entry per URL. The package-level key names are shared with
 * UrlPolicySettings, which turns the lists into a bundle.
 */
package web.filter;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.Collection;

import javax.inject.Inject;

import app.settings.SettingsKey;
import app.settings.SectionPayload;
import app.settings.SettingsStorage;

public class UrlListStorage extends SectionPayload {
    /**
     * JSON text of an empty collection, used to spot empty lists and leave them out of the bundle.
     */
    static final String EMPTY_LIST = "[]";
    static final String KEY_URL_BLACKLIST = "URLBlacklist";
    static final String KEY_URL_WHITELIST = "URLWhitelist";
    static final String KEY_URL_BLOCKLIST = "URLBlocklist";
    static final String KEY_URL_ALLOWLIST = "URLAllowlist";

    private static final String NAMESPACE = "UrlBlacklist";
    private static final SettingsKey BLACK_COUNT_KEY = SettingsKey.of(NAMESPACE, "BlackCount");
    private static final SettingsKey WHITE_COUNT_KEY = SettingsKey.of(NAMESPACE, "WhiteCount");
    private static final SettingsKey BLACK_ENTRY_KEY = SettingsKey.of(NAMESPACE, "Black");
    private static final SettingsKey WHITE_ENTRY_KEY = SettingsKey.of(NAMESPACE, "White");

    @Inject
    public UrlListStorage(SettingsStorage settingsStorage) {
        super(NAMESPACE, settingsStorage);
    }

    /**
     * The count bounds the loop. For example, a count of 3 with index 1 missing returns the
     * entries at 0 and 2, and an absent count reads as 0 and gives an empty list.
     */
    private Collection<String> readUrls(SettingsKey countKey, SettingsKey entryKey) {
        int urlsCount = storage.getValue(countKey).asInteger().or(0);
        Collection<String> ret = new ArrayList<>();
        for (int i = 0; i < urlsCount; ++i) {
            Optional<String> url = storage.getValue(entryKey.withIndex(i)).asString();
            if (url.isPresent()) {
                ret.add(url.get());
            }
        }
        return ret;
    }

    Collection<String> getBlacklist() {
        return readUrls(BLACK_COUNT_KEY, BLACK_ENTRY_KEY);
    }

    Collection<String> getWhitelist() {
        return readUrls(WHITE_COUNT_KEY, WHITE_ENTRY_KEY);
    }
}
