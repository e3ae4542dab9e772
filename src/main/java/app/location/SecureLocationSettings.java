/*
 * Switches the device location setting on or off whenever availability changes, through
 * LocationManager.setLocationEnabledForUser.
 */
package app.location;

import android.location.LocationManager;
import android.os.UserHandle;

import com.google.inject.Inject;

public class SecureLocationSettings implements AvailabilityCallback {
    private final LocationManager locationManager;

    @Inject
    SecureLocationSettings(final LocationManager locationManager) {
        this.locationManager = locationManager;
    }

    @Override
    public void onAvailabilityChanged(final boolean enable) {
        // UserHandle.of(myUserId()) targets the user this process runs as.
        locationManager.setLocationEnabledForUser(enable, UserHandle.of(UserHandle.myUserId()));
    }
}
