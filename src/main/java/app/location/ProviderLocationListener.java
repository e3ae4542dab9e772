/*
 * Bridges a platform LocationListener to a LocationEventListener by wrapping each Location in a
 * LocationEvent tagged with the provider's last known enabled state. That state comes from the
 * constructor or setListener and then follows the platform's enabled and disabled callbacks.
 * Status changes are only logged.
 */
package app.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;

import app.util2.Preconditions2;

import geofence.AndroidLocation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Location listener
 */
public class ProviderLocationListener implements LocationListener {
    private static final Logger LOG = LoggerFactory.getLogger(ProviderLocationListener.class);

    private boolean providerEnabled;
    private LocationEventListener listener;

    public ProviderLocationListener(boolean providerEnabled, LocationEventListener listener) {
        this.providerEnabled = providerEnabled;
        this.listener = listener;
    }

    /**
     * Called by AbstractLocationProvider.requestUpdates before registration; it replaces the
     * listener given at construction.
     */
    public void setListener(LocationEventListener listener, boolean providerEnabled) {
        this.listener = listener;
        this.providerEnabled = providerEnabled;
    }

    @Override
    public void onLocationChanged(Location location) {
        // A client listener must have been set before any fix arrives.
        Preconditions2.checkState(listener != null, "client can't be null.");
        LocationEvent locationEvent =
                new LocationEvent(new AndroidLocation(location), providerEnabled);
        LOG.debug("receive data for [{}]. Data [{}]", location.getProvider(), location);
        listener.onLocationEvent(locationEvent);
    }

    @Override
    public void onProviderDisabled(String provider) {
        providerEnabled = false;
    }

    @Override
    public void onProviderEnabled(String provider) {
        providerEnabled = true;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // The description is built only when debug logging is on, and unrecognised codes are shown
        // as Unknown.
        if (LOG.isDebugEnabled()) {
            String status_descr;
            switch (status) {
                case LocationProvider.OUT_OF_SERVICE:
                    status_descr = "Out Of Service";
                    break;
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    status_descr = "Temporarily Unavailable";
                    break;
                case LocationProvider.AVAILABLE:
                    status_descr = "Available";
                    break;
                default:
                    status_descr = "Unknown";
                    break;
            }
            LOG.debug("Provider: {} status: {}", provider, status_descr);
        }
    }
}
