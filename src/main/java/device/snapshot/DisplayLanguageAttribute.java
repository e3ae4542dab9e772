/*
 * Records the locale from LocaleManager in full snapshots only. It writes two entries: the
 * language's display name and a combined language-country tag.
 */
package device.snapshot;

import com.google.inject.Inject;

import java.util.Locale;

import app.util2.KeyValueStore;
import locale.LocaleManager;

public class DisplayLanguageAttribute extends SnapshotItem {

    private final LocaleManager localeSource;

    @Inject
    public DisplayLanguageAttribute(final LocaleManager localSource) {
        this.localeSource = localSource;
    }

    @Override
    public void add(final KeyValueStore snapshot) throws SnapshotException{

        final Locale locale = localeSource.getLocale();
        snapshot.putString("DeviceDisplayLanguage", locale.getDisplayLanguage());
        
        final String languageCode = locale.getLanguage();
        final String countryCode = locale.getCountry();
        final String languageAndCountryCode;
        
        // The tag needs both parts: language "en" with country "US" gives "en-US", but "en" with
        // no country gives an empty string, which is still stored.
        if (languageCode.isEmpty() || countryCode.isEmpty()) {
        	languageAndCountryCode = "";
        } else {
        	languageAndCountryCode = languageCode + "-" + countryCode;
        }
        	
        snapshot.putString("DeviceLanguageAndCountryCode", languageAndCountryCode);
    }

    @Override
    public String getName() {
         // Returns the display-language key, although add also writes
         // "DeviceLanguageAndCountryCode".
         return "DeviceDisplayLanguage";
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }
}
