/*
 * Location provider that registers for updates from the GPS provider, the network provider or
 * both, depending on which modes LocationProviderSettings enables. The minimum time and distance
 * for updates come from GeofenceSettings, with separate values for GPS and network. Both listeners
 * forward to the listener supplied by the base class.
 */
package geofence;

import android.content.Context;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Handler;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import foregroundservice.ForegroundServiceController;
import app.location.AbstractLocationProvider;
import app.location.FusedLocator;
import app.location.LocationProviderSettings;
import app.location.ProviderLocationListener;
import app.permission.PermissionState;
import app.agent2.PhoneIdentifiers;

public class GpsNetworkLocationProvider extends AbstractLocationProvider {
    private static final Logger LOG68 = LoggerFactory.getLogger(GpsNetworkLocationProvider.class);
    private final LocationManager locationManager3;
    private final ProviderLocationListener gpsListener;
    private final ProviderLocationListener networkListener;
    private final GeofenceSettings geofenceStorage;

    @Inject
    public GpsNetworkLocationProvider(
        final Context context,
        final Handler handler,
        final LocationProviderSettings settings,
        final GeofenceSettings geofenceStorage,
        final PhoneIdentifiers identifiers,
        final PermissionState permissionState,
        final ForegroundServiceController controller,
        final FusedLocator locator
    ) {
        super(context, handler, settings, identifiers, permissionState, controller, locator);
        // "location" is the value of Context.LOCATION_SERVICE.
        this.locationManager3 = (LocationManager) this.context.getSystemService("location");
        // Separate listener objects per source let removeUpdates drop each registration on its
        // own.
        this.gpsListener = new ProviderLocationListener(false, getListener());
        this.networkListener = new ProviderLocationListener(false, getListener());
        this.geofenceStorage = geofenceStorage;
    }

    @Override
    protected float getMinDistance() {
        return geofenceStorage.getMinUpdateDistanceGps();
    }

    @Override
    protected long getMinInterval() {
        return geofenceStorage.getMinUpdateTimeGpsMillis();
    }

    @Override
    protected void startProviderUpdates() {
        // Stopping first means re-running this method replaces the registrations of these
        // listeners instead of adding to them.
        stopProviderUpdates();
        final LocationProvider gpsProvider;
        // getProvider2 supplies the GPS-side provider; when it returns null no GPS updates are
        // requested.
        gpsProvider = getProvider2();
        final boolean isGpsSelected = settings.isSensorModeEnabled();
        final boolean isNetworkSelected = settings.isNetworkModeEnabled();
        stopProviderUpdates();
        if (isGpsSelected) {
            LOG68.debug("GPS is selected by user");
            if (Optional.fromNullable(gpsProvider).isPresent()) {
                LOG68.debug("GPS location provider enabled: {}", isFallbackAllowed());
                final long minTimeUpdates = getMinInterval();
                requestUpdates(gpsProvider, minTimeUpdates, getMinDistance(), gpsListener);
                LOG68.debug("Registered for GPS updates: {} MinTimeForGpsUpdates: {}", gpsProvider.getName(), minTimeUpdates);
            } else {
                LOG68.error("could not create GPS or MockGps provider");
            }
        } else {
            LOG68.debug("GPS is not selected by user");
        }
        if (isNetworkSelected) {
            LOG68.debug("Network is selected by user");
            // Network updates are requested only when the mode is selected, the base class reports
            // the network enabled, and LocationManager returns a network provider.
            if (isNetworkEnabled()) {
                LocationProvider networkProvider = locationManager3.getProvider(LocationManager.NETWORK_PROVIDER);
                if (Optional.fromNullable(networkProvider).isPresent()) {
                    LOG68.debug("Network location provider enabled: {}", isNetworkEnabled2());
                    // Network updates use their own interval and distance settings rather than the
                    // GPS ones.
                    long minTimeUpdates = geofenceStorage.getMinUpdateTimeNetworkMillis();
                    requestUpdates(networkProvider, minTimeUpdates, geofenceStorage.getMinUpdateDistanceNetwork(), networkListener);
                    LOG68.debug("Registered for Network updates: {} MinTimeForGpsUpdates: {}", networkProvider.getName(), minTimeUpdates);
                } else {
                    LOG68.error("could not create Network provider");
                }
            } else {
                LOG68.error("Network is not supported");
            }
        } else {
            LOG68.debug("Network is not selected by user");
        }
    }

    @Override
    protected void stopProviderUpdates() {
            // Called at the start of every startProviderUpdates as well as on stop.
            locationManager3.removeUpdates(gpsListener);
            locationManager3.removeUpdates(networkListener);
    }
}
