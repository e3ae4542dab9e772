/*
 * Reads a LocationRequest from a Bundle under the settings extra, runs the settings check again
 * through the LocationRequestVerifier, and turns the result into a ResolutionCallback. The
 * callback receives a resolution PendingIntent when the error needs user resolution; otherwise it
 * is told the settings are satisfied.
 */
package app.location;

import android.app.PendingIntent;
import android.os.Bundle;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.common.base.Optional;

import javax.inject.Inject;

import kotlin.jvm.internal.Intrinsics;

public final class GmsLocationSettingsResolver implements LocationSettingsResolver {

    private final LocationRequestVerifier requestVerifier;

    @Inject
    public GmsLocationSettingsResolver(LocationRequestVerifier requestVerifier) {
        Intrinsics.checkNotNullParameter(requestVerifier, "requestVerifier");
        this.requestVerifier = requestVerifier;
    }

    private final void verifyRequest(LocationRequest request, ResolutionCallback callback) {
        requestVerifier.checkSettings(request, new VerificationCallback() {
            @Override
            public final void onResult(boolean isEnabled, Optional<Throwable> optional) {
                GmsLocationSettingsResolver.handleSettingsResult(callback, isEnabled, optional);
            }
        });
    }

    /**
     * The isEnabled flag is not used; only the error decides. A resolvable exception with a status
     * other than RESOLUTION_REQUIRED, a non-resolvable error, or no error at all each end in
     * onSettingsSatisfied.
     */
    private static final void handleSettingsResult(ResolutionCallback callback, boolean isEnabled, Optional<Throwable> optional) {
        Throwable error = optional.orNull();
        if (error instanceof ResolvableApiException) {
            ResolvableApiException resolvableApiException = (ResolvableApiException) error;
            if (resolvableApiException.getStatusCode() == CommonStatusCodes.RESOLUTION_REQUIRED) {
                PendingIntent resolution = resolvableApiException.getResolution();
                Intrinsics.checkNotNullExpressionValue(resolution, "getResolution(...)");
                callback.onResolutionRequired(resolution);
                return;
            }
        }
        callback.onSettingsSatisfied();
    }

    /**
     * Returns false without calling back when the bundle is null or holds no request. A true
     * result means the check has started and the callback is still to come.
     */
    @Override
    public boolean resolveRequest(Bundle bundle, ResolutionCallback callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        LocationRequest locationRequest = bundle != null ? (LocationRequest)
                bundle.getParcelable(LocationSettingsExtras.EXTRA_LOCATION_SETTINGS_REQUEST) : null;
        if (locationRequest == null) {
            return false;
        }
        verifyRequest(locationRequest, callback);
        return true;
    }
}
