/*
 * Creates Geofence host objects from a script-side array of Location host objects. Each one goes
 * through initJavaScriptApi before it is returned.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.location;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.DynamicHostObjectFactory;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.NativeArrayHostObject;

/**
 * Factory class for geofence host objects.
 */
public final class GeofenceHostObjectFactory extends DynamicHostObjectFactory {

    public GeofenceHostObject createGeofence(NativeArrayHostObject<LocationClassHostObject> nodes) {
        final GeofenceHostObject geofenceHostObject = new GeofenceHostObject(nodes);
        initJavaScriptApi(geofenceHostObject);
        return geofenceHostObject;
    }
}
