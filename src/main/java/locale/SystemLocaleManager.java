/*
 * Read-only base for the locale managers. getLocale returns the process default locale, and
 * isAvailable looks for an exact match among Locale.getAvailableLocales. canChangeLocale and
 * setLocale both return false until a subclass overrides them.
 */
package locale;

import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.Locale;

public class SystemLocaleManager implements LocaleManager {

    @Override
    public boolean isAvailable(final Locale locale) {
        return Arrays.asList(Locale.getAvailableLocales()).contains(locale);
    }

    @Override
    public boolean canChangeLocale() {
        return false;
    }

    @Nullable
    @Override
    public Locale getLocale() {
        return Locale.getDefault();
    }

    @Override
    public boolean setLocale(final Locale locale) {
        return false;
    }
}
