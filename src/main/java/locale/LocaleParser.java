/*
 * Turns locale code strings into Locale objects. parseLocale splits only on underscore and keeps
 * everything after the country as the variant. parseLocaleLenient accepts underscore or dash and
 * drops any variant. Both delegate to parseLocaleWith, which picks the separator with
 * findSeparator and reads components with elementOrEmpty. The code must not be null, because
 * contains is called on it.
 */
package locale;

import app.util2.StringUtils;

import java.util.Locale;

public final class LocaleParser {

    private static final String UNDERSCORE = "_";
    private static final String DASH = "-";

    private static final int INDEX_LANGUAGE = 0;
    private static final int INDEX_COUNTRY = 1;
    private static final int INDEX_VARIANT = 2;

    /**
     * private constructor to prevent instantiation
     */
    private LocaleParser() throws IllegalAccessException {
        throw new IllegalAccessException("This private constructor should never be called.");
    }

    /**
     * Returns an empty string when the index is past the end, so missing parts become empty Locale
     * fields.
     */
    private static String elementOrEmpty(String[] items, int index) {
        return index >= items.length ? "" : items[index];
    }

    /**
     * Checks separators in the order given and returns the first one present. For "en_US-x" in
     * lenient mode the underscore wins, so the country becomes "US-x".
     */
    private static String findSeparator(String localeCode, String... separators) {
        for (String separator : separators) {
            if (localeCode.contains(separator)) {
                return separator;
            }
        }
        return "";
    }

    /**
     * Support ISO (_) appended locale, keeping everything after the country as the variant
     */
    public static Locale parseLocale(String localeCode) {
        return parseLocaleWith(localeCode, true, UNDERSCORE);
    }

    private static Locale parseLocaleWith(
        String localeCode,
        boolean includeVariant,
        String... separators
    ) {
        String separator = findSeparator(localeCode, separators);
        String country = "";
        String language = localeCode;
        String variant = "";

        // If no separator is available, treat localeCode as the language.
        if (!StringUtils.isEmpty(separator)) {
            // split takes a regex, and both separators are literal characters there. Trailing
            // empty parts are dropped, so "en_" gives ["en"] and an empty country.
            String[] components = localeCode.split(separator);

            language = elementOrEmpty(components, INDEX_LANGUAGE);
            country = elementOrEmpty(components, INDEX_COUNTRY);
            if (includeVariant) {
                if (components.length > INDEX_VARIANT) {
                    final int languageLength = language.length();
                    final int countryLength = country.length();
                    // The variant is everything after the language, country and two separators.
                    // "de_DE_EURO_x" gives 2+2+2=6, so the variant is "EURO_x", and "de__POSIX"
                    // gives 4, so the variant is "POSIX".
                    variant = localeCode.substring(languageLength + countryLength + 2);
                }
            }
        }

        // An empty code yields an empty Locale. The Locale constructor lowercases the language and
        // uppercases the country, so "en_us" becomes en_US.
        return new Locale(language, country, variant);
    }

    /**
     * Support both BCP (-) and ISO (_) appended locale
     */
    public static Locale parseLocaleLenient(String localeCode) {
        return parseLocaleWith(localeCode, false, UNDERSCORE, DASH);
    }
}
