/*
 * Keeps both GPS and network location switched on while the RalriLin feature is active. At
 * construction it checks whether the device has a GPS provider and attaches a content observer
 * only if it does. setFeatureState refuses to activate without GPS, turns the providers on if
 * needed, stores the state, and starts or stops observing. The observer turns location back on
 * when something else switches a provider off while the feature is active.
 */
package app.restrictions2;

import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.inject.Inject;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.featurecontrol.FeatureControlException;
import app.featurecontrol.TimedValueCache;
import app.settings.SettingsStorage;
import app.setup.ResourceIds;

import net.quaritor.mobicontrol.featurecontrol.PreferenceFeature;
import net.quaritor.mobicontrol.featurecontrol.PreferenceObserver;
import net.quaritor.mobicontrol.featurecontrol.SettingsObserverRegistry;

/**
 * Persistent GPS.
 */
public class RalriLinFeature extends PreferenceFeature {
    private static final Logger logger = LoggerFactory.getLogger(RalriLinFeature.class);

    private final LocationManager locationManager;
    private final boolean gpsSupported;

    @Inject
    public RalriLinFeature(Context context,
                             SettingsStorage settingsStorage,
                             TimedValueCache toaster,
                             SettingsObserverRegistry observerRegistry) {
        super(context, settingsStorage, "RalriLin", toaster, false, observerRegistry);

        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // getLocationManager returns the field, so the field must be assigned on the line above
        // before this probe runs. The result is computed once and never updated.
        gpsSupported = hasGpsProvider(getLocationManager());
        if (gpsSupported) {
            // Without a GPS provider no observer is attached, and setFeatureState(false) on such a
            // device does nothing.
            attachObserver(null, new GpsStateObserver(toaster));
        }
    }

    static Logger getLogger() {
        return logger;
    }

    private static boolean hasGpsProvider(final LocationManager locationManager) {
        boolean result = false;

        try {
            // The loop stops at the first provider equal to GPS_PROVIDER; any other outcome,
            // including a caught ClassCastException, returns false.
            List<String> providers = locationManager.getAllProviders();
            for (String provider : providers) {
                if (LocationManager.GPS_PROVIDER.equals(provider)) {
                    result = true;
                    break;
                }
            }
        } catch (ClassCastException e) {
            logger.error("Critical error: unable to get LocationManager from context");
        }

        return result;
    }

    @Override
    public String getToastMessage() {
        return getContext().getString(ResourceIds.PERSIST_GPS_TOAST);
    }

    @Override
    protected boolean isPreferenceActive(Context context) {
        // Active only when both providers are on; if either is off, location counts as switched
        // off and both will be turned on.
        return Settings.Secure.isLocationProviderEnabled(context.getContentResolver(), LocationManager.GPS_PROVIDER) &&
                Settings.Secure.isLocationProviderEnabled(context.getContentResolver(), LocationManager.NETWORK_PROVIDER);
    }

    @Override
    protected void setFeatureState(boolean state) throws FeatureControlException {
        // Activating without GPS throws, while deactivating without GPS is accepted silently, so
        // turning the feature off never throws here.
        if (state && !gpsSupported) {
            logger.error("GPS Location feature not supported on device.");
            throw new FeatureControlException("GPS Location feature not supported on device");
        }

        if (gpsSupported) {
            if (state) {
                // Both providers are written only when at least one is off, which avoids a
                // redundant write.
                if (!isPreferenceActive(getContext())) {
                    logger.debug("Enabling GPS location due to server policy ..");
                    applyPreferenceState(getContext(), true);
                }
            }
            enabled = state;
            // Runs after enabled has been updated, so the observer is registered or stopped
            // according to the newly requested state.
            if (currentFeatureState()) {
                // Register observer ..
                registerPreferenceObserver();
            } else {
                // Stop observing a disabled feature.
                stopObserving();
            }
        }
    }

    @Override
    protected void applyPreferenceState(Context context, boolean enabled) {
        // Both providers get the same value, which matches isPreferenceActive requiring both.
        Settings.Secure.setLocationProviderEnabled(context.getContentResolver(), LocationManager.GPS_PROVIDER, enabled);
        Settings.Secure.setLocationProviderEnabled(context.getContentResolver(), LocationManager.NETWORK_PROVIDER, enabled);
        logger.info("- enabled={}", enabled);
    }

    protected final LocationManager getLocationManager() {
        return locationManager;
    }

    private class GpsStateObserver extends PreferenceObserver {

        protected GpsStateObserver(TimedValueCache toaster) {
            super(RalriLinFeature.this, toaster);
        }

        @Override
        public void onChange(boolean selfChange) {
            // Self changes, and any change while the feature is inactive, are ignored.
            if ((!selfChange) && (currentFeatureState())) {
                if (!isPreferenceActive(getContext())) {
                    // Location was turned off while the feature is on, turn it back on.
                    getLogger().debug("GPS policy conflict detected, enabling GPS location ..");
                    // For example, if only network location is turned off, isPreferenceActive is
                    // false and both providers are switched back on.
                    applyPreferenceState(getContext(), true);
                }
            }
        }
    }
}
