/*
 * Creates Location host objects either from an existing LocationFix or from a latitude and
 * longitude pair. For a pair, the injected LocationFactory first builds a fix tagged with
 * JAVASCRIPT_CONSTRUCTED. Each object then goes through initJavaScriptApi before it is returned.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.location;

import app.location.LocationFactory;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.DynamicHostObjectFactory;

import geofence.LocationFix;

/**
 * Factory class for location host objects.
 */
public final class LocationHostObjectFactory extends DynamicHostObjectFactory {

    /**
     * This is passed as the first argument to LocationFactory.createLocation, which labels fixes
     * made from script coordinates.
     */
    public static final String JAVASCRIPT_CONSTRUCTED = "JavaScriptConstructed";

    public static final Companion Companion = new Companion();

    private final LocationFactory locationFactory;

    @Inject
    public LocationHostObjectFactory(final LocationFactory locationFactory) {
        this.locationFactory = locationFactory;
    }

    public LocationClassHostObject createLocation(LocationFix locationFix) {
        final LocationClassHostObject locationHostObject = new LocationClassHostObject(locationFix);
        initJavaScriptApi(locationHostObject);
        return locationHostObject;
    }

    public LocationClassHostObject createLocation(double latitude, double longitude) {
        // For example, createLocation(43.65, -79.38) asks the factory for a fix tagged
        // "JavaScriptConstructed" at those coordinates, then wraps it in a Location host object.
        final LocationFix locationFix = locationFactory.createLocation(JAVASCRIPT_CONSTRUCTED, latitude, longitude);
        final LocationClassHostObject locationHostObject = new LocationClassHostObject(locationFix);
        initJavaScriptApi(locationHostObject);
        return locationHostObject;
    }

    public static final class Companion {

        private Companion() {
        }
    }
}
