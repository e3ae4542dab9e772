/*
 * Applies a locale taken from a ContentValues bundle. When "language_code" is present and
 * non-empty, it is parsed into a Locale. The presence of the managed-OEM flag key then decides
 * where it goes: to the managed-config applier along with the config and package strings, or
 * directly to the locale manager.
 */
package app.provider;

import android.content.ContentValues;

import com.google.inject.Inject;

import java.util.Locale;

import locale.LocaleManager;
import locale.LocaleParser;

public final class LocaleSettingsApplier {
    private final LocaleManager localeManager;
    private final ManagedConfigApplier localeOemConfigManager;

    public static final LocaleSettingsCompanion companion = new LocaleSettingsCompanion();

    private static final String languageCodeKey = "language_code";
    private static final String managedOemConfigKey = "is_managed_oem_config";
    private static final String managedConfigKey = "managed_config";
    private static final String packageKey = "package";

    @Inject
    public LocaleSettingsApplier(LocaleManager localeManager,
                                 ManagedConfigApplier localeOemConfigManager) {
        this.localeManager = localeManager;
        this.localeOemConfigManager = localeOemConfigManager;
    }

    /**
     * Returns false for null values, a missing language key or an empty code; otherwise it returns
     * whatever boolean the chosen collaborator reports.
     */
    public final boolean apply(ContentValues contentValues) {
        boolean result = false;

        if (contentValues != null && contentValues.containsKey(languageCodeKey)) {
            String languageCode = contentValues.getAsString(languageCodeKey);

            int length = ((CharSequence)languageCode).length();

            if (length > 0) {
                Locale locale = LocaleParser.parseLocale(languageCode);

                // Only the presence of the flag key is tested, never its value, so a stored false
                // still takes the managed-config path; config and package may be absent and passed
                // as null.
                if (contentValues.containsKey(managedOemConfigKey)) {
                    String config = contentValues.getAsString(managedConfigKey);
                    String packageName = contentValues.getAsString(packageKey);

                    result = this.localeOemConfigManager.applyManagedConfig(locale, config, packageName);
                } else {
                    result = this.localeManager.setLocale(locale);
                }
            }
        }

        return result;
    }

    public static final class LocaleSettingsCompanion {
        private LocaleSettingsCompanion() {
        }
    }
}
