package net.quaritor.mobicontrol.script.javascriptengine.hostobject.internationalization;

import com.google.inject.Inject;

import locale.LocaleManager;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.DynamicHostObjectFactory;

/**
 * Builds the script's view of the device's current locale; each call reads the locale anew and
 * sets up the object's script API in the intl namespace's scope.
 */
public class LocaleHostObjectFactory extends DynamicHostObjectFactory {
    private final LocaleManager localeManager;

    @Inject
    public LocaleHostObjectFactory(final LocaleManager localeManager) {
        this.localeManager = localeManager;
    }

    public LocaleHostObject createLocale() {
        final LocaleHostObject locale = new LocaleHostObject(localeManager.getLocale());
        initJavaScriptApi(locale);
        return locale;
    }
}
