package net.quaritor.mobicontrol.script.javascriptengine.hostobject.android;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Map;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseClassPrototypeHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseInjectableHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.HostObjects;

/**
 * Prototype of the "IntentError" errors.
 */
public final class IntentErrorPrototypeHostObject extends BaseClassPrototypeHostObject<IntentErrorHostObject> {
    public static final String JAVASCRIPT_CLASS_NAME = IntentErrorHostObject.JAVASCRIPT_CLASS_NAME;

    @Inject
    public IntentErrorPrototypeHostObject(@HostObjects final Map<String, Provider<BaseInjectableHostObject>> hostObjects) {
        super(IntentErrorHostObject.class, JAVASCRIPT_CLASS_NAME, hostObjects);
    }
}
