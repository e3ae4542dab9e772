package net.quaritor.mobicontrol.script.javascriptengine.hostobject.apn;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Map;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseClassPrototypeHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseInjectableHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.HostObjects;

/**
 * Prototype of the script Apn objects (installed APNs).
 */
public final class ApnClassPrototypeHostObject extends BaseClassPrototypeHostObject<ApnClassHostObject> {
    public static final String JAVASCRIPT_CLASS_NAME = "Apn";

    @Inject
    public ApnClassPrototypeHostObject(@HostObjects final Map<String, Provider<BaseInjectableHostObject>> hostObjects) {
        super(ApnClassHostObject.class, JAVASCRIPT_CLASS_NAME, hostObjects);
    }
}
