/*
 * A locale manager that passes each locale change to MotorolaSettingsClient. setLocale reports
 * true every time, because the client's setLocale returns nothing to check.
 */
package app.settings;

import com.google.inject.Inject;

import java.util.Locale;

import locale.SystemLocaleManager;

public class EmdkLocaleHandler extends SystemLocaleManager {

    private final MotorolaSettingsClient client;

    @Inject
    public EmdkLocaleHandler(MotorolaSettingsClient client) {
        this.client = client;
    }

    @Override
    public boolean canChangeLocale() {
        return true;
    }

    @Override
    public boolean setLocale(Locale locale) {
        client.setLocale(locale);
        return true;
    }
}
