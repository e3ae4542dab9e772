/*
 * Exposes internationalization to scripts as "intl". It offers a getter for the current locale, a
 * setLocale function, the SetLocaleStatusCode enum, and class prototypes for Locale and for the
 * set-locale error. The injected factory builds locale objects, and the constructor sets its
 * parent scope to this object. setLocale delegates to LocaleManager and, on failure, raises a
 * scripted error whose status code tells why.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.internationalization;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Locale;
import java.util.Map;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseInjectableHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.EnumClassHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.HostObjects;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptClass;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptFunction;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptGetter;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptProperty;

import locale.LocaleManager;

public class InternationalizationHostObject extends BaseInjectableHostObject {
    public static final String JAVASCRIPT_CLASS_NAME = "intl";

    private final LocaleHostObjectFactory localeHostObjectFactory;
    private final LocaleManager localeManager;

    @JavaScriptProperty("SetLocaleStatusCode")
    public EnumClassHostObject<SetLocaleStatusCode> setLocaleStatusCode = new EnumClassHostObject<>(SetLocaleStatusCode.class);

    @JavaScriptClass
    public LocalePrototypeHostObject locale;
    @JavaScriptClass
    public SetLocaleErrorPrototypeHostObject setLocaleErrorClass;

    @Inject
    public InternationalizationHostObject(@HostObjects final Map<String, Provider<BaseInjectableHostObject>> hostObjects,
                                          final LocaleHostObjectFactory localeHostObjectFactory, final LocaleManager localeManager) {
        super(JAVASCRIPT_CLASS_NAME, hostObjects);
        this.localeHostObjectFactory = localeHostObjectFactory;
        this.localeManager = localeManager;

        // This step is done in the constructor, so it happens before getLocale can ask the factory
        // for a locale, and every created locale gets this object as its parent scope.
        localeHostObjectFactory.setParentScope(this);
    }

    @JavaScriptGetter
    public LocaleHostObject getLocale() {
        return localeHostObjectFactory.createLocale();
    }

    @JavaScriptFunction(minimumArguments = 1)
    public void setLocale(final LocaleHostObject localeHostObject) {
        // Failures are checked in order. An unsupported manager gives NOT_SUPPORTED before any
        // locale is tried. A refused set gives UNKNOWN if the locale is installed, and
        // NOT_AVAILABLE otherwise.
        if (!localeManager.canChangeLocale()) {
            throwSetLocaleError(SetLocaleStatusCode.NOT_SUPPORTED, "Setting a locale is not supported.");
        }

        final Locale locale = localeHostObject.getLocale();

        if (!localeManager.setLocale(locale)) {
            // isAvailable is consulted only after setLocale returns false, to separate a missing
            // locale from other refusals. For example, a refused but installed locale fr_CA yields
            // UNKNOWN.
            if (localeManager.isAvailable(locale)) {
                throwSetLocaleError(SetLocaleStatusCode.UNKNOWN, "Cannot set locale to \'" + locale + "\'.");
            } else {
                throwSetLocaleError(SetLocaleStatusCode.NOT_AVAILABLE, "Locale \'" + locale + "\' is not installed on the device.");
            }
        }
    }

    /**
     * Builds the error through the SetLocaleErrorHostObject constructor reference, with this
     * object as the scope. Every failure therefore reaches scripts as that error class carrying
     * its status code.
     */
    private void throwSetLocaleError(final SetLocaleStatusCode statusCode, final String message) {
        throwMobiControlError(statusCode, message, this, SetLocaleErrorHostObject::new);
    }
}
