/*
 * Registers the script-visible "Geofence" class. It passes the GeofenceHostObject type, that name
 * and the injected map of host-object providers to the prototype base class.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.location;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Map;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseClassPrototypeHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseInjectableHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.HostObjects;

/**
 * Provides prototype object for {@link GeofenceHostObject}.
 */
public final class GeofencePrototypeHostObject extends BaseClassPrototypeHostObject<GeofenceHostObject> {

    public static final String JAVASCRIPT_CLASS_NAME = "Geofence";

    /**
     * The Companion has a private constructor, so this constant is its only instance; it holds no
     * members.
     */
    public static final Companion Companion = new Companion();

    @Inject
    public GeofencePrototypeHostObject(@HostObjects final Map<String, Provider<BaseInjectableHostObject>> hostObjects) {
        super(GeofenceHostObject.class, JAVASCRIPT_CLASS_NAME, hostObjects);
    }

    public static final class Companion {

        private Companion() {
        }
    }
}
