package net.quaritor.mobicontrol.script.javascriptengine.hostobject.network;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Map;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseClassPrototypeHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseInjectableHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.HostObjects;

/**
 * Prototype of the script IpAddress objects (a network's addresses).
 */
public final class IpAddressPrototypeHostObject extends BaseClassPrototypeHostObject<IpAddressHostObject> {
    public static final String JAVASCRIPT_CLASS_NAME = "IpAddress";

    @Inject
    public IpAddressPrototypeHostObject(@HostObjects final Map<String, Provider<BaseInjectableHostObject>> hostObjects) {
        super(IpAddressHostObject.class, JAVASCRIPT_CLASS_NAME, hostObjects);
    }
}
