package net.quaritor.mobicontrol.script.javascriptengine.hostobject.appcontrol;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Map;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseClassPrototypeHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseInjectableHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.HostObjects;

/**
 * Prototype of the "App" class.
 */
public final class AppPrototypeHostObject extends BaseClassPrototypeHostObject<AppHostObject> {
    public static final String JAVASCRIPT_CLASS_NAME = AppHostObject.JAVASCRIPT_CLASS_NAME;

    @Inject
    public AppPrototypeHostObject(@HostObjects final Map<String, Provider<BaseInjectableHostObject>> hostObjects) {
        super(AppHostObject.class, JAVASCRIPT_CLASS_NAME, hostObjects);
    }
}
