/*
 * Writes the default search provider URL and turns the provider on when the stored string is
 * non-empty; a value with no string form becomes empty and writes nothing.
 */
package app.browser2;

import android.os.Bundle;

import app.util2.StringUtils;

import app.settings.StorageValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class SearchUrlPolicy extends BasePolicy<String> {
    private static final Logger LOG = LoggerFactory.getLogger(SearchUrlPolicy.class);
    private static final String ENABLED_KEY = "DefaultSearchProviderEnabled";
    private static final String URL_KEY = "DefaultSearchProviderSearchURL";
    private static final String SEARCH_TERMS_PLACEHOLDER = "{searchTerms}";

    SearchUrlPolicy() {
        super(URL_KEY);
    }

    @Override
    protected String readValue(StorageValue value) {
        return value.asString().or("");
    }

    @Override
    protected void writeValue(Bundle bundle, String value) {
        if (!StringUtils.isEmpty(value)) {
            // A URL lacking {searchTerms} is still written; only a warning is logged.
            if (!value.contains(SEARCH_TERMS_PLACEHOLDER)) {
                LOG.warn("Search URL {} does not contain {}", value, SEARCH_TERMS_PLACEHOLDER);
            }
            // Two keys are written: the enable flag under its own key and the URL under the policy
            // key.
            bundle.putBoolean(ENABLED_KEY, true);
            bundle.putString(getKey(), value);
        }
    }
}
