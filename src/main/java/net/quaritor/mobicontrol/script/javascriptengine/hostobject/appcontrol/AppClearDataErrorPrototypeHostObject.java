package net.quaritor.mobicontrol.script.javascriptengine.hostobject.appcontrol;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Map;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseClassPrototypeHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseInjectableHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.HostObjects;

/**
 * Prototype of the "AppClearDataError" errors.
 */
public final class AppClearDataErrorPrototypeHostObject extends BaseClassPrototypeHostObject<AppClearDataErrorHostObject> {
    public static final String JAVASCRIPT_CLASS_NAME = AppClearDataErrorHostObject.JAVASCRIPT_CLASS_NAME;

    @Inject
    public AppClearDataErrorPrototypeHostObject(@HostObjects final Map<String, Provider<BaseInjectableHostObject>> hostObjects) {
        super(AppClearDataErrorHostObject.class, JAVASCRIPT_CLASS_NAME, hostObjects);
    }
}
