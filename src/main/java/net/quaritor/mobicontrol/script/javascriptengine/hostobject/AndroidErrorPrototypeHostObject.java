/*
 * Prototype host object for AndroidError. It ties AndroidErrorHostObject to that JavaScript name
 * and receives the host-object provider map through Guice injection.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Map;

public final class AndroidErrorPrototypeHostObject
        extends BaseClassPrototypeHostObject<AndroidErrorHostObject> {

    public static final String JAVASCRIPT_CLASS_NAME = "AndroidError";
    public static final Companion Companion = new Companion();

    @Inject
    public AndroidErrorPrototypeHostObject(@HostObjects final Map<String, Provider<BaseInjectableHostObject>> hostObjects) {
        // Uses the same JavaScript name as AndroidErrorHostObject.
        super(AndroidErrorHostObject.class, JAVASCRIPT_CLASS_NAME, hostObjects);
    }


    public static final class Companion {
        private Companion() {}
    }
}
