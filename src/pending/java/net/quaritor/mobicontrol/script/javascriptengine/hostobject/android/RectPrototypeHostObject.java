/*
 * Registers the JavaScript prototype for RectHostObject under the constructor name "Rect" by
 * passing the class, that name and the Guice-injected host-object map to
 * BaseClassPrototypeHostObject; nothing else happens here.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.android;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Map;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseClassPrototypeHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseInjectableHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.HostObjects;

/**
 * Prototype object for [Rect].
 */
public final class RectPrototypeHostObject extends BaseClassPrototypeHostObject<RectHostObject> {

    /**
     * Javascript-visible name of the constructor of the class.
     */
    public static final String JAVASCRIPT_CLASS_NAME = "Rect";
    /**
     * Only instance of Companion, since its constructor is private.
     */
    public static final Companion Companion = new Companion();

    @Inject
    public RectPrototypeHostObject(@SuppressWarnings("CdiInjectionPointsInspection")
                                   @HostObjects final Map<String, Provider<BaseInjectableHostObject>> hostObjects) {
        super(RectHostObject.class, JAVASCRIPT_CLASS_NAME, hostObjects);
    }

    /**
     * Pseudo companion object
     */
    public static final class Companion {
        private Companion() {
        }
    }
}
