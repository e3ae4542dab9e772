/*
 * Registers the JavaScript prototype for UriErrorHostObject under the name "UriError", the same
 * name the error object reports for itself. It does this by passing the error class, that name and
 * the injected host-object map to BaseClassPrototypeHostObject, and adds no behaviour of its own.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.android;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Map;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseClassPrototypeHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseInjectableHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.HostObjects;

/**
 * JavaScript code visible error prototype thrown by URI operations.
 */
public final class UriErrorPrototypeHostObject extends BaseClassPrototypeHostObject<UriErrorHostObject> {
    /**
     * Javascript-visible name of the class.
     */
    public static final String JAVASCRIPT_CLASS_NAME = "UriError";
    /**
     * Sole instance of the nested Companion, whose constructor is private.
     */
    public static final Companion Companion = new Companion();

    @Inject
    public UriErrorPrototypeHostObject(@SuppressWarnings("CdiInjectionPointsInspection")
                                       @HostObjects final Map<String, Provider<BaseInjectableHostObject>> hostObjects) {
        super(UriErrorHostObject.class, JAVASCRIPT_CLASS_NAME, hostObjects);
    }

    /**
     * Pseudo companion object
     */
    public static final class Companion {
        private Companion() {
        }
    }
}
