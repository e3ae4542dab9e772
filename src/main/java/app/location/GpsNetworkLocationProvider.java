/*
 * Handles the platform-provider path of the location provider. Depending on settings, it registers
 * a listener with the GPS or mock provider, the network provider, or both, each with its own
 * ProviderLocationListener. Each start first removes both listeners, so a restart does not
 * register them twice. The base class's fused path also uses the 250 ms interval and zero distance
 * returned here.
 */
package app.location;

import android.content.Context;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Handler;

import app.agent2.PhoneIdentifiers;
import app.permission.PermissionState;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import foregroundservice.ForegroundServiceController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Location provider.
 */
public class GpsNetworkLocationProvider extends AbstractLocationProvider {
    private static final Logger LOG2 = LoggerFactory.getLogger(GpsNetworkLocationProvider.class);

    /** 250 milliseconds */
    private static final long GPS_INTERVAL_MS = 250;
    private static final long NO_DELAY_MS = 0;
    private static final long NETWORK_INTERVAL_MS = 1000;

    /**
     * Read from the context stored by the base class; field initializers run after the super
     * constructor, so the context is already set.
     */
    private final LocationManager locationManager2 =
            (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    /**
     * Created before any client listener exists. requestUpdates sets the current client listener
     * and enabled state before each registration.
     */
    private final ProviderLocationListener gpsListener =
            new ProviderLocationListener(false, getListener());
    private final ProviderLocationListener networkListener =
            new ProviderLocationListener(false, getListener());

    @Inject
    public GpsNetworkLocationProvider(final Context context,
                                      @MainLooper final Handler handler,
                                      final LocationProviderSettings settings,
                                      final PhoneIdentifiers deviceFeatures,
                                      final PermissionState permissions, ForegroundServiceController gpsController, final FusedLocator fusedHelper) {
        super(context, handler, settings, deviceFeatures, permissions, gpsController, fusedHelper);
    }

    @Override
    protected long getMinInterval() {
        return GPS_INTERVAL_MS;
    }

    /**
     * Returns 0, so updates are not limited by distance moved.
     */
    @Override
    protected float getMinDistance() {
        return NO_DELAY_MS;
    }

    @Override
    protected void startProviderUpdates() {
        // When the provider mode is unset or out of range, both flags are true and both providers
        // are used.
        final boolean isGps = settings.isSensorModeEnabled();
        final boolean isNetwork = settings.isNetworkModeEnabled();

        stopProviderUpdates();

        // Resolved before the GPS check, so its errors are logged even when only network mode is
        // selected.
        final LocationProvider provider = getProvider2();
        if (isGps) {
            LOG2.debug("GPS is selected by user");
            if (Optional.fromNullable(provider).isPresent()) {
                LOG2.debug("GPS location provider enabled: {}", isFallbackAllowed());
                requestUpdates(provider, getMinInterval(), getMinDistance(), gpsListener);
            } else {
                LOG2.error("could not create GPS or MockGps provider");
            }
        } else {
            LOG2.debug("GPS is not selected by user");
        }

        if (isNetwork) {
            LOG2.debug("Network is selected by user");
            // Requires only the device location feature; whether the network provider is switched
            // on is just logged.
            if (isNetworkEnabled()) {
                final LocationProvider networkProvider = locationManager2.
                        getProvider(LocationManager.NETWORK_PROVIDER);
                if (Optional.fromNullable(networkProvider).isPresent()) {
                    LOG2.debug("Network location provider enabled: {}", isNetworkEnabled2());
                    // Network updates arrive every 1000 ms with no distance limit.
                    requestUpdates(networkProvider, NETWORK_INTERVAL_MS, NO_DELAY_MS, networkListener);
                } else {
                    LOG2.error("could not create Network provider");
                }
            } else {
                LOG2.error("Network is not supported");
            }
        } else {
            LOG2.debug("Network is not selected by user");
        }
    }

    /**
     * Both listeners are removed every time, which is why startProviderUpdates can call this
     * first.
     */
    @Override
    protected void stopProviderUpdates() {
        if (gpsListener != null) {
            locationManager2.removeUpdates(gpsListener);
        }
        if (networkListener != null) {
            locationManager2.removeUpdates(networkListener);
        }
    }
}
