package net.quaritor.mobicontrol.script.javascriptengine.hostobject.network;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Map;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseClassPrototypeHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseInjectableHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.HostObjects;

/**
 * Prototype of the script Network objects (active and all networks).
 */
public final class NetworkClassPrototypeHostObject extends BaseClassPrototypeHostObject<NetworkClassHostObject> {
    public static final String JAVASCRIPT_CLASS_NAME = "Network";

    @Inject
    public NetworkClassPrototypeHostObject(@HostObjects final Map<String, Provider<BaseInjectableHostObject>> hostObjects) {
        super(NetworkClassHostObject.class, JAVASCRIPT_CLASS_NAME, hostObjects);
    }
}
