package net.quaritor.mobicontrol.script.javascriptengine.hostobject.apn;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Map;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseClassPrototypeHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseInjectableHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.HostObjects;

/**
 * Prototype of the "ApnError" errors.
 */
public final class ApnErrorPrototypeHostObject extends BaseClassPrototypeHostObject<ApnErrorHostObject> {
    public static final String JAVASCRIPT_CLASS_NAME = ApnErrorHostObject.JAVASCRIPT_CLASS_NAME;

    @Inject
    public ApnErrorPrototypeHostObject(@HostObjects final Map<String, Provider<BaseInjectableHostObject>> hostObjects) {
        super(ApnErrorHostObject.class, JAVASCRIPT_CLASS_NAME, hostObjects);
    }
}
