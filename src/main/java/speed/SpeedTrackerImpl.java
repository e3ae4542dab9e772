package speed;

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
 * Applies the speed lockdown profile once the device has moved faster than the profile's threshold
 * (metres a second, as the settings store converts it) for its engage time (seconds), and removes it
 * once it has moved at or below the threshold for its disengage time. The speed is the location
 * fixes' (GPS, else the network provider), one a second.
 */
@Singleton
public class SpeedTrackerImpl extends ConditionalProfileTracker<SpeedLockdownProfile> implements SpeedTracker {
    private static final Logger LOG = LoggerFactory.getLogger(SpeedTrackerImpl.class);
    private static final long FIX_INTERVAL_MILLIS = 1000L;
    private static final long MILLIS_PER_SECOND = 1000L;

    private final Context context;
    private final LockdownHtmlProvider lockdownTemplateService;
    private final SystemClock2 clock;
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location.hasSpeed()) {
                onSpeed(location.getSpeed());
            }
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

    private long aboveSince = -1;
    private long belowSince = -1;
    private float lastSpeed;

    @Inject
    public SpeedTrackerImpl(Context context, LockdownHtmlProvider lockdownTemplateService,
                            LockdownSettingsStore lockdownStorage, ConditionalLockdownManager conditionalLockdownManager,
                            AnalyticsSender analyticsSender, SystemClock2 clock) {
        super(lockdownStorage, conditionalLockdownManager, analyticsSender, clock);
        this.context = context;
        this.lockdownTemplateService = lockdownTemplateService;
        this.clock = clock;
    }

    @Override
    protected void startWatching() {
        aboveSince = -1;
        belowSince = -1;
        final LocationManager locationManager = locationManager();
        if (locationManager == null) {
            return;
        }
        final String provider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        try {
            locationManager.requestLocationUpdates(provider, FIX_INTERVAL_MILLIS, 0f, locationListener, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            LOG.warn("No location updates for the speed lockdown", e);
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

    /** A speed reading (metres a second). */
    void onSpeed(float speed) {
        final SpeedLockdownProfile profile = readProfile();
        if (profile == null) {
            return;
        }
        lastSpeed = speed;
        final long now = clock.now();
        if (speed > profile.getThreshold()) {
            belowSince = -1;
            if (aboveSince < 0) {
                aboveSince = now;
            }
            if (now - aboveSince >= profile.getEngage() * MILLIS_PER_SECOND) {
                onConditionRead(true);
            }
        } else {
            aboveSince = -1;
            if (belowSince < 0) {
                belowSince = now;
            }
            if (now - belowSince >= profile.getDisengage() * MILLIS_PER_SECOND) {
                onConditionRead(false);
            }
        }
    }

    @Override
    protected SpeedLockdownProfile readProfile() {
        return lockdownTemplateService.getSpeedProfile();
    }

    @Override
    protected boolean isLockdownEnabled() {
        return lockdownStorage.isSpeedEnabled();
    }

    @Override
    protected boolean isWithinWindow(SpeedLockdownProfile profile) {
        return isWithinWindow(profile.getStartTime(), profile.getEndTime(), profile.getEnabledDays());
    }

    @Override
    protected String getScriptFile(SpeedLockdownProfile profile) {
        return profile.getScriptFile();
    }

    @Override
    protected String getScriptDisengageFile(SpeedLockdownProfile profile) {
        return profile.getScriptDisengageFile();
    }

    @Override
    protected LockdownEventType getAppliedEvent() {
        return LockdownEventType.LOCKDOWN_SPEED_APPLIED;
    }

    @Override
    protected LockdownEventType getRemovedEvent() {
        return LockdownEventType.LOCKDOWN_SPEED_REMOVED;
    }

    @Override
    protected String buildEvent(LockdownEventType eventType, SpeedLockdownProfile profile) {
        final int seconds = eventType == LockdownEventType.LOCKDOWN_SPEED_APPLIED ? profile.getEngage() : profile.getDisengage();
        return LockdownEventBuilder.buildSpeedEvent(eventType, lastSpeed, profile.getThreshold(), seconds,
                DateUtils2.getUtcMillis());
    }
}
