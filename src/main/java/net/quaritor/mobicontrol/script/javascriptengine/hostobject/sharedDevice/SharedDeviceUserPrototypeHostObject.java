/*
 * Declares the script-side prototype registered under "User" for SharedDeviceUserHostObject
 * instances; it adds no behaviour of its own and only passes the instance class, the name and the
 * injected host object map to BaseClassPrototypeHostObject.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.sharedDevice;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Map;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseClassPrototypeHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseInjectableHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.HostObjects;

public final class SharedDeviceUserPrototypeHostObject extends BaseClassPrototypeHostObject<SharedDeviceUserHostObject> {

    public static final String JAVASCRIPT_CLASS_NAME = "User";

    @Inject
    public SharedDeviceUserPrototypeHostObject(@HostObjects Map<String, Provider<BaseInjectableHostObject>> hostObjects) {
        super(SharedDeviceUserHostObject.class, JAVASCRIPT_CLASS_NAME, hostObjects);
    }
}
