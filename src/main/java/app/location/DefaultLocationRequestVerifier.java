/*
 * Checks a LocationRequest against the device's location settings through the Play Services
 * settings client and reports the outcome asynchronously to a VerificationCallback. It can also
 * post a pending action asking the user to enable location. That action carries the request in its
 * bundle under the settings extra, which GmsLocationSettingsResolver later reads to run the check
 * again.
 */
package app.location;

import android.content.Context;

import app.messagebus.MessageBundle;
import app.pending.PendingAction;
import app.pending.PendingActionManager;
import app.pending.PendingActionType;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.core.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultLocationRequestVerifier implements LocationRequestVerifier {

    private static final Logger LOG = LoggerFactory.getLogger(DefaultLocationRequestVerifier.class.getName());

    private final Context context;
    private final PendingActionManager pendingActionManager;

    @Inject
    public DefaultLocationRequestVerifier(Context context, PendingActionManager pendingActionManager) {
        this.context = context;
        this.pendingActionManager = pendingActionManager;
    }

    /**
     * The request goes into the bundle so that the pending-action handler can recover it later.
     */
    private PendingAction buildEnableAction(LocationRequest locationRequest) {
        MessageBundle bundle = new MessageBundle();
        bundle.put(LocationSettingsExtras.EXTRA_LOCATION_SETTINGS_REQUEST, locationRequest);

        return new PendingAction(
                PendingActionType.ENABLE_DEVICE_LOCATION,
                context.getString(R.string.enable_device_location),
                context.getString(R.string.enable_device_location_description),
                bundle
        );
    }

    @Override
    public void promptUser(LocationRequest locationRequest) {
        PendingAction action = buildEnableAction(locationRequest);

        // Nothing changes when an equal action is already pending. Otherwise all older
        // enable-location actions are removed before the new one is added, so this method leaves a
        // single such action listed.
        if (!pendingActionManager.containsAction(action)) {
            pendingActionManager.deletePendingActionsOfType(PendingActionType.ENABLE_DEVICE_LOCATION);
            pendingActionManager.addPendingAction(action);
            pendingActionManager.refreshPendingList();
        }
    }

    /**
     * Each task outcome produces one callback. Success reports true with no error; a resolvable
     * failure reports false with the exception; any other failure reports true with the exception,
     * so callers see nothing the user could fix through a settings prompt.
     */
    @Override
    public void checkSettings(LocationRequest locationRequest, VerificationCallback callback) {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        SettingsClient locationSettingsClient = getSettingsClient();
        Task<LocationSettingsResponse> task = locationSettingsClient.checkLocationSettings(builder.build());

        task.addOnSuccessListener((OnSuccessListener<LocationSettingsResponse>) response -> {
            LOG.debug("Device settings are satisfied, LocationSettingsResponse : {}", response);
            callback.onResult(true, Optional.absent());
        });

        task.addOnFailureListener(e -> {
            if (e instanceof ResolvableApiException) {
                callback.onResult(false, Optional.of(e));
            } else {
                LOG.debug("Settings Change not available");
                callback.onResult(true, Optional.of(e));
            }
        });
    }

    /**
     * Protected so a subclass can supply a different settings client.
     */
    protected SettingsClient getSettingsClient() {
        return LocationServices.getSettingsClient(context);
    }
}
