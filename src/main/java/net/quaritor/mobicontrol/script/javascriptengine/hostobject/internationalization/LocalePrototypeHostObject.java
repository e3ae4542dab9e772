package net.quaritor.mobicontrol.script.javascriptengine.hostobject.internationalization;

import com.google.inject.Inject;
import com.google.inject.Provider;
import java.util.Map;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseClassPrototypeHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseInjectableHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.HostObjects;

/**
 * Binds LocaleHostObject to the "Locale" script class, so scripts build locales with
 * {@code new mobicontrol.intl.Locale("en", "US")}.
 */
public class LocalePrototypeHostObject extends BaseClassPrototypeHostObject<LocaleHostObject> {
    public static final String JAVASCRIPT_CLASS_NAME = LocaleHostObject.JAVASCRIPT_CLASS_NAME;

    @Inject
    public LocalePrototypeHostObject(@HostObjects final Map<String, Provider<BaseInjectableHostObject>> hostObjectProviders) {
        super(LocaleHostObject.class, JAVASCRIPT_CLASS_NAME, hostObjectProviders);
    }
}
