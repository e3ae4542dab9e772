/*
 * Wraps the Play services fused location client: a blocking one-shot fix with a cached fallback,
 * continuous updates tied to a listener, and a check that Play services is usable. Both requests
 * block the calling thread, polling their Task through waitForTask in 100 ms steps. startUpdates
 * stores each listener's callback in the shared CallbackRegistry and stopUpdates removes it from
 * there, so updates must be stopped with the same listener object they were started with.
 */
package app.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;

import app.util2.DateUtils2;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.Task;
import com.google.inject.Inject;

import geofence.AndroidLocation;

import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Requests locations from the Google Play services fused location provider.
 */
public class FusedLocator {
    private static final Logger LOG = LoggerFactory.getLogger(FusedLocator.class);
    /**
     * Budgets are used up in whole steps, so a 250 ms budget sleeps three times, about 300 ms.
     */
    private static final long UPDATE_INTERVAL_MS = 100L;

    private final CallbackRegistry callbackRegistry;
    private final Context context;
    private final Handler handler;

    @Inject
    public FusedLocator(final CallbackRegistry callbackRegistry, final Context context, @MainLooper final Handler handler) {
        this.callbackRegistry = callbackRegistry;
        this.context = context;
        this.handler = handler;
    }

    /**
     * Requests the current location, falling back to the cached location when none arrives in half the timeout.
     *
     * @param listener on located
     * @param timeoutMs total time to wait in milliseconds
     * @return true when a location was received within the timeout
     */
    boolean requestCurrentLocation(final LocationEventListener listener, final long timeoutMs) {
        final FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        CancellationTokenSource mTokenSource = new CancellationTokenSource();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            LOG.debug("location is enabled = {}, fused = {}, gps = {}", manager.isLocationEnabled(), manager.isProviderEnabled(LocationManager.FUSED_PROVIDER), manager.isProviderEnabled(LocationManager.GPS_PROVIDER));
        }

        fusedLocationClient.getLocationAvailability().addOnSuccessListener(locationAvailability -> LOG.debug("location is available = {}", locationAvailability.isLocationAvailable()));

        final Task<Location> task = fusedLocationClient.getCurrentLocation(LocationRequest.PRIORITY_HIGH_ACCURACY, mTokenSource.getToken());

        // Written by the success listeners, which Play services runs on the main thread when no
        // executor is given, and read here on the polling thread.
        final AtomicBoolean gotLocation = new AtomicBoolean(false);
        task.addOnSuccessListener(location -> {

            // A null result means no fresh fix; the flag stays false so the cached fallback runs.
            if (location == null) {
                LOG.debug("failed to get recent location, will try cached location");
                return;
            } else {
                gotLocation.set(true);
            }

            LOG.debug("received data for [{}]. Data [{}]", location.getProvider(), location);
            listener.onLocationEvent(new LocationEvent(new AndroidLocation(location), true));
        });

        task.addOnCompleteListener(result -> LOG.debug("location update task completed: {}", result));
        task.addOnFailureListener(exception -> LOG.error("location update task failed", exception));

        // With timeoutMs 10000, up to 5000 ms go to the fresh fix and the rest to the cached one.
        final long halfTimeoutMs = timeoutMs / 2;
        final long start = DateUtils2.getCurrentMillis();
        waitForTask(task, halfTimeoutMs);

        if (!gotLocation.get()) {
            final Task<Location> lastLocationTask = fusedLocationClient.getLastLocation();
            lastLocationTask.addOnSuccessListener(location -> {
                if (location == null) {
                    LOG.debug("failed to get cached location");
                    return;
                } else {
                    gotLocation.set(true);
                }

                LOG.debug("received cached data for [{}]. Data [{}]", location.getProvider(), location);
                listener.onLocationEvent(new LocationEvent(new AndroidLocation(location), true));
            });

            // Unused time carries over: if the fresh request completed with null after 2000 ms,
            // the cached lookup may wait 5000 + 3000 = 8000 ms.
            waitForTask(lastLocationTask, halfTimeoutMs + Math.max(0L, halfTimeoutMs - (DateUtils2.getCurrentMillis() - start)));
        }

        // Reflects only results seen so far; one arriving after the waits can still reach the
        // listener but not this return value.
        return gotLocation.get();
    }


    /**
     * Any result other than SUCCESS counts as unavailable.
     */
    boolean isPlayServicesAvailable() {
        return GoogleApiAvailability
                .getInstance()
                .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    void stopUpdates(final LocationEventListener client) {
        final LocationCallback oldCallback = callbackRegistry.unregister(client);

        // Null means the client was never started or was already stopped, so a repeated call does
        // nothing.
        if (oldCallback == null) {
            LOG.debug("no listener was registered for the client");
            return;
        }

        FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        fusedLocationClient.removeLocationUpdates(oldCallback);
    }

    boolean startUpdates(final LocationEventListener listener,
                         final long intervalMs,
                         final float distance,
                         final long timeLeft) {

        // Equal normal and fastest intervals ask for a steady rate; the displacement, in meters,
        // holds updates back until the device has moved that far.
        final LocationRequest locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(intervalMs)
                .setFastestInterval(intervalMs)
                .setSmallestDisplacement(distance)
                .setWaitForAccurateLocation(true);

        final FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);

        // Registering first lets stopUpdates find the callback if the request fails.
        final Task<Void> locationTask = fusedLocationClient.requestLocationUpdates(
                locationRequest,
                callbackRegistry.register(listener),
                this.handler.getLooper());

        waitForTask(locationTask, timeLeft);

        // A task still pending when timeLeft runs out is also unsuccessful, so a slow registration
        // is undone and reported as false.
        if (!locationTask.isSuccessful()) {
            stopUpdates(listener);
        }

        return locationTask.isSuccessful();
    }

    /**
     * A budget of zero or less returns without checking the task. An interrupt restores the flag
     * and ends the wait; any later sleep on that thread then throws at once.
     */
    void waitForTask(Task<?> task, long timeLeft) {
        try {
            while (timeLeft > 0 && !task.isComplete()) {
                Thread.sleep(UPDATE_INTERVAL_MS);
                timeLeft -= UPDATE_INTERVAL_MS;
            }

        } catch (InterruptedException e) {
            LOG.debug("Failed to wait for locationTask", e);
            Thread.currentThread().interrupt();
        }
    }

}
