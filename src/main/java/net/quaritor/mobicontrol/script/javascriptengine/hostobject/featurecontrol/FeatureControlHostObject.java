package net.quaritor.mobicontrol.script.javascriptengine.hostobject.featurecontrol;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Map;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseInjectableHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.HostObjects;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptNamespace;

/**
 * The "featureControl" namespace of scripts: the features a script may allow or disable, each a
 * namespace of its own (featureControl.camera).
 */
public class FeatureControlHostObject extends BaseInjectableHostObject {
    public static final String JAVASCRIPT_CLASS_NAME = "featureControl";

    @JavaScriptNamespace
    public CameraFeatureHostObject camera;

    @Inject
    public FeatureControlHostObject(@HostObjects final Map<String, Provider<BaseInjectableHostObject>> hostObjects) {
        super(JAVASCRIPT_CLASS_NAME, hostObjects);
    }
}
