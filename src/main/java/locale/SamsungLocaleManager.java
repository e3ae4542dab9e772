/*
 * Sets the system locale through the Knox SettingsManager, which takes only a language and a
 * country. It turns the integer result into a boolean, and only a SecurityException is caught and
 * turned into false.
 */
package locale;

import com.samsung.android.knox.custom.CustomDeviceManager;
import com.samsung.android.knox.custom.SettingsManager;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SamsungLocaleManager extends SystemLocaleManager {

    private static final Logger LOG = LoggerFactory.getLogger(SamsungLocaleManager.class);

    @Override
    public boolean canChangeLocale() {
        return true;
    }

    @Override
    public boolean setLocale(Locale locale) {
        try {
            SettingsManager settingsManager = CustomDeviceManager.getInstance().getSettingsManager();
            // The locale must be non-null, because getCountry is called on it directly.
            String country = locale.getCountry();
            if (locale.getVariant() != null) {
                CharSequence variant = locale.getVariant();
                if (variant != null && variant.length() != 0) {
                    // A non-empty variant is appended to the country with no separator, so
                    // Locale("de","DE","EURO") sends the country "DEEURO"; an empty variant leaves
                    // the country unchanged.
                    country += locale.getVariant();
                }
            }

            // Result 0 means success; -44 is logged as an invalid locale, and every other value
            // also returns false.
            switch (settingsManager.setSystemLocale(locale.getLanguage(), country)) {
                case 0:
                    return true;
                case -44:
                    LOG.debug("Invalid Locale");
                    return false;
                default:
                    return false;
            }
        } catch (SecurityException e) {
            LOG.error("Exception while setting locale", e);
            return false;
        }
    }
}
