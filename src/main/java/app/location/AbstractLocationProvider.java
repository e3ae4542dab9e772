/*
 * Delivers location updates to one LocationEventListener. It prefers the fused helper when mock
 * GPS is off and Play Services are available, and otherwise falls back to platform LocationManager
 * providers. scheduleUpdates stores the listener, sets the started flag, and then either starts
 * fused updates or posts startGpsLocation to the handler; that method starts the foreground
 * controller and calls the subclass's startProviderUpdates. stop undoes this through
 * stopGpsLocation. Subclasses supply the interval, the distance and the start and stop of platform
 * updates, using getProvider2 and requestUpdates to register their listeners.
 */
package app.location;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Handler;

import app.agent2.PhoneIdentifiers;
import app.permission.PermissionState;
import app.util2.Preconditions2;

import foregroundservice.ForegroundServiceController;

import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract location provider.
 */
public abstract class AbstractLocationProvider implements LbsProvider {
    private static final Logger LOG = LoggerFactory.getLogger(AbstractLocationProvider.class);

    /**
     * Provider name looked up in LocationManager instead of the GPS provider when mock GPS is
     * enabled in settings.
     */
    static final String MOCK_PROVIDER_NAME = "GpsMockProvider";
    /**
     * Set by scheduleUpdates and cleared by stop. stop tells the fused helper to stop only while
     * it is set, and scheduleUpdates first stops a run that is still marked as started.
     */
    private final AtomicBoolean started = new AtomicBoolean(false);
    protected final Context context;
    protected final LocationProviderSettings settings;
    /**
     * Null until the first scheduleUpdates call. It is then passed to the fused helper and,
     * through requestUpdates, to the platform listeners.
     */
    private LocationEventListener listener;
    private final LocationManager locationManager;
    private final PermissionState permissions;
    private final PhoneIdentifiers deviceFeatures;
    /**
     * Started before fused or platform updates begin, and stopped when they end or when the fused
     * attempt is refused.
     */
    private final ForegroundServiceController gpsController;
    private final FusedLocator fusedHelper;
    /**
     * Thread on which the controller and the platform provider start and stop, so these steps run
     * in the order they were posted.
     */
    private final Handler handler;

    protected AbstractLocationProvider(final Context context,
                                       final Handler handler,
                                       final LocationProviderSettings settings,
                                       final PhoneIdentifiers deviceFeatures,
                                       final PermissionState permissions,
                                       ForegroundServiceController gpsController,
                                       final FusedLocator fusedHelper) {
        this.deviceFeatures = deviceFeatures;
        // Only the context is checked, because the LocationManager below is obtained from it.
        Preconditions2.checkNotNullWithMessage(context, "'context' parameter could not be null");
        this.context = context;
        this.settings = settings;
        this.permissions = permissions;
        this.gpsController = gpsController;
        this.fusedHelper = fusedHelper;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.handler = handler;
    }

    /**
     * @return minimal interval
     */
    protected abstract long getMinInterval();

    /**
     * @return minimal distance.
     */
    protected abstract float getMinDistance();

    /**
     * @return current listener
     */
    public LocationEventListener getListener() {
        return listener;
    }

    /**
     * @return location manager.
     */
    protected LocationManager getLocationManager() {
        return locationManager;
    }

    /**
     * Looks up the mock provider by name. When none is registered it logs an error and returns
     * null.
     */
    LocationProvider getMockProvider() {
        final LocationManager lm = (LocationManager)
                this.context.getSystemService(Context.LOCATION_SERVICE);
        LocationProvider provider = lm.getProvider(MOCK_PROVIDER_NAME);
        if (provider == null) {
            LOG.error("MockGps provider was not found");
            provider = null;
        }
        return provider;
    }

    /**
     * Chooses the provider for platform GPS updates: the mock provider when mock GPS is enabled,
     * otherwise the GPS provider. Returns null when the chosen provider is missing, or, outside
     * mock mode, when the board lacks GPS. If GPS is switched off, a warning is logged but the
     * provider is still returned.
     */
    protected LocationProvider getProvider2() {
        LocationProvider provider;

        final PackageManager packageManager = this.context.getPackageManager();
        final boolean isGpsSupported = packageManager
                .hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
        // An emulator counts as GPS-capable even without the GPS feature flag.
        final boolean isGpsSupportedByBoard = isGpsSupported || deviceFeatures.isEmulator();

        if (settings.isMockGpsEnabled()) {
            provider = getMockProvider();
        } else {
            if (!isGpsSupportedByBoard) {
                LOG.error("gps is not supported");
                return null;
            } else {
                provider = getGpsProvider();
            }
        }

        if (provider == null) {
            LOG.error("Gps provider was not found");
            return null;
        }
        // Checked against the real GPS provider name even when the mock provider was chosen.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            LOG.warn("Gps provider is not enabled. Please enable gps in order to work with this feature");
        }
        return provider;
    }

    /**
     * Fused updates are stopped only when a run is active. The flag is cleared, and the stop of
     * the controller and platform updates is posted on every call, even when nothing was started.
     */
    @Override
    public synchronized void stop() {
        if (started.get()) {
            fusedHelper.stopUpdates(listener);
        }
        started.set(false);
        handler.post(this::stopGpsLocation);
    }

    protected abstract void startProviderUpdates();

    protected abstract void stopProviderUpdates();

    /**
     * Before registering, the platform listener is given the current client listener and the
     * provider's current enabled state. Events carry that state until the platform reports a
     * change.
     */
    protected void requestUpdates(final LocationProvider provider, final long interval,
                                  final float minDistance, final ProviderLocationListener listener) {
        listener.setListener(getListener(), locationManager.isProviderEnabled(provider.getName()));
        locationManager.requestLocationUpdates(
                provider.getName(),
                interval,
                minDistance,
                listener);
    }

    /**
     * True when either fine or coarse permission is granted. Whether any provider is switched on
     * is not checked.
     */
    @Override
    public boolean isLocationEnabled() {
        return hasFineLocationPermission() || hasCoarseLocationPermission();
    }

    /**
     * One-shot fused request bounded by maxWaitTime. A controller start is posted before the
     * request and a stop after it, whatever the outcome. Returns true only when fused can be used
     * and the helper accepts; there is no platform fallback.
     */
    @Override
    public synchronized boolean requestTimedUpdates(final LocationEventListener listener, long maxWaitTime) {
        if (canUseFusedProvider()) {
            handler.post(gpsController::start);
            if (fusedHelper.requestCurrentLocation(listener, maxWaitTime)) {
                handler.post(gpsController::stop);
                return true;
            }
            handler.post(gpsController::stop);
        }
        return false;
    }

    /**
     * True when the GPS provider exists and is enabled, or when the network provider is enabled.
     */
    @Override
    public boolean isGpsEnabled() {
        return isFallbackAllowed() || isNetworkEnabled2();
    }

    /**
     * Replaces any running session with one for this listener. On the fused path the helper
     * receives the subclass interval and distance plus half of minTimeInterval; for example,
     * trackListener's 60000 ms becomes 30000. If the helper accepts, the controller stays started.
     * Otherwise its stop is posted, followed by platform updates, which require fine location
     * permission.
     */
    @Override
    public synchronized void scheduleUpdates(final LocationEventListener listener, long minTimeInterval) {
        Preconditions2.checkNotNullWithMessage(listener, "client parameter can't be null.");

        if (started.get()) {
            LOG.info("LbsProvider stopping previous instance");
            // Runs before the new listener is stored, so the fused helper stops updates for the
            // old listener.
            stop();
        }
        this.listener = listener;
        started.set(true);

        if (canUseFusedProvider()) {
            handler.post(gpsController::start);
            if (fusedHelper.startUpdates(listener, getMinInterval(), getMinDistance(), minTimeInterval / 2)) {
                return;
            }
            handler.post(gpsController::stop);
        }
        LOG.debug("Google based services failed");
        handler.post(this::startGpsLocation);
    }

    @Override
    public boolean isFallbackAllowed() {
        final LocationProvider provider = getGpsProvider();
        return provider != null && locationManager.isProviderEnabled(provider.getName());
    }

    /**
     * Any mock GPS setting forces the platform path, because the fused helper is skipped.
     */
    private boolean canUseFusedProvider() {
        return !settings.isMockGpsEnabled() && fusedHelper.isPlayServicesAvailable();
    }

    /**
     * Without fine permission only an error is logged and nothing starts, though the started flag
     * stays set.
     */
    private void startGpsLocation() {
        if (hasFineLocationPermission()) {
            gpsController.start();
            startProviderUpdates();
        } else {
            LOG.error("ACCESS_FINE_LOCATION is not granted");
        }
    }

    private void stopGpsLocation() {
        gpsController.stop();
        stopProviderUpdates();
    }

    @Override
    public synchronized void trackListener(final LocationEventListener listener) {
        scheduleUpdates(listener, 60000L);
    }

    /**
     * Checks only that the device has a location feature; isNetworkEnabled2 checks whether the
     * network provider is switched on.
     */
    @Override
    public boolean isNetworkEnabled() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION);
    }

    protected boolean isNetworkEnabled2() {
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    private LocationProvider getGpsProvider() {
        return locationManager.getProvider(LocationManager.GPS_PROVIDER);
    }

    private boolean hasCoarseLocationPermission() {
        return permissions.isGranted(android.Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private boolean hasFineLocationPermission() {
        return permissions.isGranted(android.Manifest.permission.ACCESS_FINE_LOCATION);
    }
}
