/*
 * Specialises the boolean feature wrapper for the camera, exposed to scripts as "camera" and bound
 * to the "DisableCamera" settings key. As a result, allow writes "0" and disable writes "1" under
 * that key. Guice supplies the host object map and the settings accessor.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.featurecontrol;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Map;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseInjectableHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.HostObjects;

import app.featurecontrol.SettingsAccessor;

public class CameraFeatureHostObject extends BooleanFeatureHostObject {
    public static final String JAVASCRIPT_CLASS_NAME = "camera";

    @Inject
    public CameraFeatureHostObject(@HostObjects final Map<String, Provider<BaseInjectableHostObject>> hostObjects, final SettingsAccessor deviceFeatureProcessor) {
        super(JAVASCRIPT_CLASS_NAME, "DisableCamera", hostObjects, deviceFeatureProcessor);
    }
}
