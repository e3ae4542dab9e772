/*
 * Exposes the stored URL lists as a Bundle of JSON strings. getUrlLists returns null when the
 * section is empty, and getBundle then emits nothing. A list that serializes to "[]" is also left
 * out, and each non-empty list is written under both key names of its pair.
 */
package web.filter;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.inject.Inject;

import app.browser2.BundleSource;

import java.util.Collection;

import app.settings.SettingsStorage;

public class UrlPolicySettings extends UrlListStorage implements BundleSource {

    @Inject
    public UrlPolicySettings(SettingsStorage settingsStorage) {
        super(settingsStorage);
    }

    @Override
    public Bundle getBundle() {
        UrlListSnapshot urlListSnapshot = getUrlLists();
        String blocklistString;
        String allowlistString;
        if (urlListSnapshot == null) {
            blocklistString = EMPTY_LIST;
            allowlistString = EMPTY_LIST;
        } else {
            // Gson writes an empty collection as "[]", so an empty list matches EMPTY_LIST and is
            // omitted like a missing one.
            final Gson gson = new Gson();
            blocklistString = gson.toJson(urlListSnapshot.getBlocklist());
            allowlistString = gson.toJson(urlListSnapshot.getAllowlist());
        }
        Bundle urlBundle = new Bundle();
        if (!EMPTY_LIST.equals(blocklistString)) {
            urlBundle.putString(KEY_URL_BLACKLIST, blocklistString);
            urlBundle.putString(KEY_URL_BLOCKLIST, blocklistString);
        }
        if (!EMPTY_LIST.equals(allowlistString)) {
            urlBundle.putString(KEY_URL_WHITELIST, allowlistString);
            urlBundle.putString(KEY_URL_ALLOWLIST, allowlistString);
        }
        return urlBundle;
    }

    public UrlListSnapshot getUrlLists() {
        // Null rather than an empty snapshot signals an empty section; getBundle checks for it.
        if (getSectionSize() > 0) {
            Collection<String> blocklist = getBlacklist();
            Collection<String> allowlist = getWhitelist();
            return new UrlListSnapshot(blocklist, allowlist);
        } else {
            return null;
        }
    }
}
