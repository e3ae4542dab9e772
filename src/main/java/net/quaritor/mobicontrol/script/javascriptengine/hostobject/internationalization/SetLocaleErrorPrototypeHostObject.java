package net.quaritor.mobicontrol.script.javascriptengine.hostobject.internationalization;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Map;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseClassPrototypeHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseInjectableHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.HostObjects;

/**
 * Prototype of the "SetLocaleError" errors.
 */
public final class SetLocaleErrorPrototypeHostObject extends BaseClassPrototypeHostObject<SetLocaleErrorHostObject> {
    public static final String JAVASCRIPT_CLASS_NAME = SetLocaleErrorHostObject.JAVASCRIPT_CLASS_NAME;

    @Inject
    public SetLocaleErrorPrototypeHostObject(@HostObjects final Map<String, Provider<BaseInjectableHostObject>> hostObjects) {
        super(SetLocaleErrorHostObject.class, JAVASCRIPT_CLASS_NAME, hostObjects);
    }
}
