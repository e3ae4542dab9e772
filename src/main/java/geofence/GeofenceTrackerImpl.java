package geofence;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import app.schedule.SystemClock2;
import app.util2.DateUtils2;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import lockdown.AnalyticsSender;
import lockdown.LockdownEventBuilder;
import lockdown.LockdownEventType;
import lockdown2.ConditionalLockdownManager;
import lockdown2.ConditionalProfileTracker;

import net.quaritor.mobicontrol.lockdown.LockdownHtmlProvider;
import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Applies the geofence lockdown profile while the device's location (GPS, else the network
 * provider) lies outside the profile's fence (its vertices), as the profile describes it, and
 * removes it when the device is back inside.
 */
@Singleton
public class GeofenceTrackerImpl extends ConditionalProfileTracker<GeofenceLockdownProfile> implements GeofenceTracker {
    private static final Logger LOG = LoggerFactory.getLogger(GeofenceTrackerImpl.class);
    private static final long FIX_INTERVAL_MILLIS = 10000L;

    private final Context context;
    private final LockdownHtmlProvider lockdownTemplateService;
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onLocation(location.getLatitude(), location.getLongitude());
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private double lastLatitude;
    private double lastLongitude;

    @Inject
    public GeofenceTrackerImpl(Context context, LockdownHtmlProvider lockdownTemplateService,
                               LockdownSettingsStore lockdownStorage, ConditionalLockdownManager conditionalLockdownManager,
                               AnalyticsSender analyticsSender, SystemClock2 clock) {
        super(lockdownStorage, conditionalLockdownManager, analyticsSender, clock);
        this.context = context;
        this.lockdownTemplateService = lockdownTemplateService;
    }

    @Override
    protected void startWatching() {
        final LocationManager locationManager = locationManager();
        if (locationManager == null) {
            return;
        }
        final String provider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        try {
            locationManager.requestLocationUpdates(provider, FIX_INTERVAL_MILLIS, 0f, locationListener, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            LOG.warn("No location updates for the geofence lockdown", e);
        }
    }

    @Override
    protected void stopWatching() {
        final LocationManager locationManager = locationManager();
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    void onLocation(double latitude, double longitude) {
        final GeofenceLockdownProfile profile = readProfile();
        if (profile == null || profile.getVertices() == null || profile.getVertices().size() < 3) {
            return;
        }
        lastLatitude = latitude;
        lastLongitude = longitude;
        onConditionRead(!GeoMath.isPointInPolygon(new GeoPoint(latitude, longitude), profile.getVertices()));
    }

    @Override
    protected GeofenceLockdownProfile readProfile() {
        return lockdownTemplateService.getGeofenceProfile();
    }

    @Override
    protected boolean isLockdownEnabled() {
        return lockdownStorage.isGeofenceEnabled();
    }

    @Override
    protected boolean isWithinWindow(GeofenceLockdownProfile profile) {
        return isWithinWindow(profile.getStartTime(), profile.getEndTime(), profile.getEnabledDays());
    }

    @Override
    protected String getScriptFile(GeofenceLockdownProfile profile) {
        return profile.getScriptFile();
    }

    @Override
    protected String getScriptDisengageFile(GeofenceLockdownProfile profile) {
        return profile.getScriptDisengageFile();
    }

    @Override
    protected LockdownEventType getAppliedEvent() {
        return LockdownEventType.LOCKDOWN_GEOFENCE_APPLIED;
    }

    @Override
    protected LockdownEventType getRemovedEvent() {
        return LockdownEventType.LOCKDOWN_GEOFENCE_REMOVED;
    }

    @Override
    protected String buildEvent(LockdownEventType eventType, GeofenceLockdownProfile profile) {
        return LockdownEventBuilder.instance.buildGeofenceEvent(eventType, profile.getFenceName(),
                String.valueOf(lastLatitude), String.valueOf(lastLongitude), DateUtils2.getUtcMillis());
    }
}
