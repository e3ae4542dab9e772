/*
 * Prototype for WifiError that binds the class name WifiError to WifiErrorHostObject using the
 * injected map of host object providers; the name matches WifiErrorHostObject's own constant.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.wifi;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Map;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseClassPrototypeHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseInjectableHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.HostObjects;

public class WifiErrorPrototypeHostObject extends BaseClassPrototypeHostObject<WifiErrorHostObject> {
    public final static String JAVASCRIPT_CLASS_NAME = "WifiError";

    @Inject
    public WifiErrorPrototypeHostObject(@HostObjects final Map<String, Provider<BaseInjectableHostObject>> hostObjectProviders) {
        super(WifiErrorHostObject.class, JAVASCRIPT_CLASS_NAME, hostObjectProviders);
    }
}
