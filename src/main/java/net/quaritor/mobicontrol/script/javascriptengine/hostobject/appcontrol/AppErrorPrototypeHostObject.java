package net.quaritor.mobicontrol.script.javascriptengine.hostobject.appcontrol;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Map;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseClassPrototypeHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseInjectableHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.HostObjects;

/**
 * Prototype of the "AppError" errors.
 */
public final class AppErrorPrototypeHostObject extends BaseClassPrototypeHostObject<AppErrorHostObject> {
    public static final String JAVASCRIPT_CLASS_NAME = AppErrorHostObject.JAVASCRIPT_CLASS_NAME;

    @Inject
    public AppErrorPrototypeHostObject(@HostObjects final Map<String, Provider<BaseInjectableHostObject>> hostObjects) {
        super(AppErrorHostObject.class, JAVASCRIPT_CLASS_NAME, hostObjects);
    }
}
