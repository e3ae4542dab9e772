package app.location;

import com.google.android.gms.location.LocationRequest;

/**
 * Responsible for checking and prompting for {@code LocationRequest}.
 */
public interface LocationRequestVerifier {

    /**
     * Prompts user to enable location services based on {@code LocationRequest} specified
     *
     * @param locationRequest the request to verify
     */
    void promptUser(LocationRequest locationRequest);

    /**
     * Verifies {@code LocationRequest}
     *
     * @param locationRequest the request to verify
     * @param callback        handle the result
     * @see SettingsClient#checkLocationSettings(LocationSettingsRequest)
     */
    void checkSettings(LocationRequest locationRequest, VerificationCallback callback);
}
