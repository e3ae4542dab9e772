package net.quaritor.mobicontrol.script.javascriptengine.hostobject.os;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Map;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseClassPrototypeHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseInjectableHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.HostObjects;

/**
 * Prototype of the "SystemUpdateError" errors.
 */
public final class SystemUpdateErrorPrototypeHostObject extends BaseClassPrototypeHostObject<SystemUpdateErrorHostObject> {
    public static final String JAVASCRIPT_CLASS_NAME = SystemUpdateErrorHostObject.JAVASCRIPT_CLASS_NAME;

    @Inject
    public SystemUpdateErrorPrototypeHostObject(@HostObjects final Map<String, Provider<BaseInjectableHostObject>> hostObjects) {
        super(SystemUpdateErrorHostObject.class, JAVASCRIPT_CLASS_NAME, hostObjects);
    }
}
