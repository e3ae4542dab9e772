package net.quaritor.mobicontrol.script.javascriptengine.hostobject.error;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Map;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseClassPrototypeHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseInjectableHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.HostObjects;

/**
 * Prototype of the MobiControl errors that host objects throw into scripts ("Error").
 */
public final class ErrorPrototypeHostObject extends BaseClassPrototypeHostObject<ErrorHostObject> {
    public static final String JAVASCRIPT_CLASS_NAME = ErrorHostObject.JAVASCRIPT_CLASS_NAME;

    @Inject
    public ErrorPrototypeHostObject(@HostObjects final Map<String, Provider<BaseInjectableHostObject>> hostObjects) {
        super(ErrorHostObject.class, JAVASCRIPT_CLASS_NAME, hostObjects);
    }
}
