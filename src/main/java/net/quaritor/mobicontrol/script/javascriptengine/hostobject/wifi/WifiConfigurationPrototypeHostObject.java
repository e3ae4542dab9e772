/*
 * Prototype for the script class WifiConfiguration, binding that name to
 * WifiConfigurationHostObject and the injected host object providers.
 * WifiConfigurationHostObject.toJSON casts its prototype to the base prototype type and calls its
 * toJson.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.wifi;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Map;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseClassPrototypeHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseInjectableHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.HostObjects;

public class WifiConfigurationPrototypeHostObject extends BaseClassPrototypeHostObject<WifiConfigurationHostObject> {
    public static final String JAVASCRIPT_CLASS_NAME = "WifiConfiguration";

    @Inject
    public WifiConfigurationPrototypeHostObject(@HostObjects final Map<String, Provider<BaseInjectableHostObject>> hostObjectProviders) {
        super(WifiConfigurationHostObject.class, JAVASCRIPT_CLASS_NAME, hostObjectProviders);
    }
}
