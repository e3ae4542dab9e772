/*
 * Registers the script-visible "LocationError" class. It passes the LocationErrorHostObject type,
 * that name and the injected map of host-object providers to the prototype base class.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.location;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Map;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseClassPrototypeHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseInjectableHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.HostObjects;

/**
 * Provides prototype object for {@link LocationErrorHostObject}.
 */
public final class LocationErrorPrototypeHostObject extends BaseClassPrototypeHostObject<LocationErrorHostObject> {

    /**
     * This holds the same text as LocationErrorHostObject's class-name constant but is declared
     * separately here.
     */
    public static final String JAVASCRIPT_CLASS_NAME = "LocationError";

    public static final Companion Companion = new Companion();

    @Inject
    public LocationErrorPrototypeHostObject(@HostObjects final Map<String, Provider<BaseInjectableHostObject>> hostObjects) {
        super(LocationErrorHostObject.class, JAVASCRIPT_CLASS_NAME, hostObjects);
    }

    public static final class Companion {

        private Companion() {
        }
    }
}
