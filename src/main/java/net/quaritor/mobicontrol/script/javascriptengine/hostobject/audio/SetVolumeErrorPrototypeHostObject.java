package net.quaritor.mobicontrol.script.javascriptengine.hostobject.audio;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Map;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseClassPrototypeHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseInjectableHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.HostObjects;

/**
 * Prototype of the "SetVolumeError" errors.
 */
public final class SetVolumeErrorPrototypeHostObject extends BaseClassPrototypeHostObject<SetVolumeErrorHostObject> {
    public static final String JAVASCRIPT_CLASS_NAME = SetVolumeErrorHostObject.JAVASCRIPT_CLASS_NAME;

    @Inject
    public SetVolumeErrorPrototypeHostObject(@HostObjects final Map<String, Provider<BaseInjectableHostObject>> hostObjects) {
        super(SetVolumeErrorHostObject.class, JAVASCRIPT_CLASS_NAME, hostObjects);
    }
}
