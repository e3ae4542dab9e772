package net.quaritor.mobicontrol.script.javascriptengine.hostobject.apn;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Map;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseClassPrototypeHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseInjectableHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.HostObjects;

/**
 * Prototype of the script ApnConfiguration objects (APNs to install).
 */
public final class ApnConfigurationPrototypeHostObject extends BaseClassPrototypeHostObject<ApnConfigurationHostObject> {
    public static final String JAVASCRIPT_CLASS_NAME = "ApnConfiguration";

    @Inject
    public ApnConfigurationPrototypeHostObject(@HostObjects final Map<String, Provider<BaseInjectableHostObject>> hostObjects) {
        super(ApnConfigurationHostObject.class, JAVASCRIPT_CLASS_NAME, hostObjects);
    }
}
