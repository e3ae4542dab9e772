package net.quaritor.mobicontrol.script.javascriptengine.hostobject.io;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Map;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseClassPrototypeHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseInjectableHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.HostObjects;

/**
 * Prototype of the "IoError" errors.
 */
public final class IoErrorPrototypeHostObject extends BaseClassPrototypeHostObject<IoErrorHostObject> {
    public static final String JAVASCRIPT_CLASS_NAME = IoErrorHostObject.JAVASCRIPT_CLASS_NAME;

    @Inject
    public IoErrorPrototypeHostObject(@HostObjects final Map<String, Provider<BaseInjectableHostObject>> hostObjects) {
        super(IoErrorHostObject.class, JAVASCRIPT_CLASS_NAME, hostObjects);
    }
}
