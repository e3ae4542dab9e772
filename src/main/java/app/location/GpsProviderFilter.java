package app.location;

import android.location.LocationManager;

/**
 * ProviderFilter that only matches the GPS provider.
 */
public class GpsProviderFilter implements ProviderFilter {
    /**
     * Exact match only; null and every other provider name are rejected.
     */
    @Override
    public boolean isProviderAvailable(String providerName) {
        return LocationManager.GPS_PROVIDER.equals(providerName);
    }
}
