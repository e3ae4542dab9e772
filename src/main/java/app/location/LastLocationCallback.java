/*
 * Adapts fused location results to a LocationEventListener by forwarding only the last location in
 * each result. A result with no location still produces an event, with no fix and the provider
 * marked disabled, so the client hears from every callback.
 */
package app.location;

import android.location.Location;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import geofence.AndroidLocation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Callback that forwards the last location of a {@code LocationResult}
 */

public class LastLocationCallback extends LocationCallback {
    private static final Logger LOG = LoggerFactory.getLogger(LastLocationCallback.class);

    private final LocationEventListener listener;

    LastLocationCallback(LocationEventListener client) {
        listener = client;
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {
        super.onLocationResult(locationResult);
        Location location = locationResult.getLastLocation();
        if (location == null) {
            LOG.debug("cannot receive location data (last location = null)");
            // With no location, the event's hasLocation reports false.
            listener.onLocationEvent(new LocationEvent(null, false));
            return;
        }
        LOG.debug("receive data for [{}]. Data [{}]", location.getProvider(), location);
        listener.onLocationEvent(new LocationEvent(new AndroidLocation(location), true));
    }
}
