/*
 * Wraps a java.util.Locale for scripts as the Locale class. It exposes language, country and
 * variant getters and converts to the Locale's toString form when a primitive value is asked for.
 * Scripts build one through the annotated three-argument constructor, while the factory uses the
 * package-private constructor that takes a ready Locale. Equality and hashing depend only on the
 * wrapped Locale.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.internationalization;

import java.util.Locale;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseClassHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptConstructor;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptGetter;

import locale.LocaleParser;

public class LocaleHostObject extends BaseClassHostObject {
    public static final String JAVASCRIPT_CLASS_NAME = "Locale";
    public static final String UNDEFINED_STRING = "undefined";

    private final Locale locale;

    @JavaScriptConstructor(minimumArguments = 1)
    public LocaleHostObject(final String language, final String country, final String variant) {
        super(JAVASCRIPT_CLASS_NAME);

        // A variant equal to "undefined" is treated as absent. If the country is also "undefined",
        // the single language string goes to LocaleParser.parseLocale; otherwise a
        // language-and-country Locale is built. Any other variant uses the three-part form, even
        // when the country is "undefined".
        if (UNDEFINED_STRING.equals(variant)) {
            if (UNDEFINED_STRING.equals(country)) {
                this.locale = LocaleParser.parseLocale(language);
            } else {
                this.locale = new Locale(language, country);
            }
        } else {
            this.locale = new Locale(language, country, variant);
        }
    }

    //Package private because this is created via the LocaleHostObjectFactory, the JavaScript constructor is the one public.
    LocaleHostObject(final Locale locale) {
        super(JAVASCRIPT_CLASS_NAME);
        this.locale = locale;
    }

    @JavaScriptGetter
    public String getCountry() {
        return locale.getCountry();
    }

    @Override
    public Object getDefaultValue(final Class<?> typeHint) {
        return locale.toString();
    }

    @JavaScriptGetter
    public String getLanguage() {
        return locale.getLanguage();
    }

    @JavaScriptGetter
    public String getVariant() {
        return locale.getVariant();
    }

    /**
     * Package-private accessor through which InternationalizationHostObject.setLocale hands the
     * wrapped Locale to LocaleManager.
     */
    Locale getLocale() {
        return locale;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final LocaleHostObject that = (LocaleHostObject) o;

        return locale != null ? locale.equals(that.locale) : that.locale == null;
    }

    @Override
    public int hashCode() {
        return locale != null ? locale.hashCode() : 0;
    }
}
