/*
 * Handles the ENABLE_DEVICE_LOCATION pending action by passing the fragment arguments to
 * LocationSettingsResolver and acting as its callback. Every path deletes all pending actions of
 * that type: settings already satisfied, no request available, a failed resolution launch, and any
 * activity result. The activity-result path calls applyConfigRestriction first. All three
 * collaborators are field-injected in onCreate, so they are null before then.
 */
package app.pending;

import app.dialog2.PendingActionFragment;
import app.location.LocationPolicyManager;
import app.location.LocationSettingsResolver;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.InjectorAccess;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PendingLocationFragment extends PendingActionFragment implements LocationSettingsResolver.ResolutionCallback {

    /**
     * Request code that ties onActivityResult to the launch in onResolutionRequired.
     */
    private static final int LOCATION_REQUEST_CODE = 121;

    private static final Logger logger = LoggerFactory.getLogger(PendingLocationFragment.class);

    @Inject
    private LocationSettingsResolver locationRequestHandler;

    @Inject
    private LocationPolicyManager resultNotifier;

    @Inject
    private PendingActionManager pendingActionManager;

    @Override
    public void deactivate(final FragmentManager manager) {
        // no deactivate required
    }

    private void enableDeviceLocation() {
        pendingActionManager.deletePendingActionsOfType(PendingActionType.ENABLE_DEVICE_LOCATION);
    }

    @Override
    public void onSettingsSatisfied() {
        enableDeviceLocation();
    }

    @Override
    public void onResolutionRequired(PendingIntent pendingIntent) {
        try {
            // Launches the resolver's PendingIntent from the fragment, so its result comes back to
            // onActivityResult with code 121.
            startIntentSenderForResult(pendingIntent.getIntentSender(), LOCATION_REQUEST_CODE, null, 0, 0, 0, null);
        } catch (final Exception e) {
            logger.debug("Could not start Pending Intent : {}", e.getLocalizedMessage());
            // A failed launch ends the same way as a satisfied request: the action is removed
            // rather than retried.
            enableDeviceLocation();
        }
    }

    @Override
    protected void executePendingAction() {
        if (locationRequestHandler.resolveRequest(getArguments(), this)) {
            logger.debug("LocationRequest is available, handled by locationRequestHandler");
        } else {
            logger.debug("LocationRequest is not available, removing pending action");
            enableDeviceLocation();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both branches only log; the outcome does not change the steps that follow.
        if (resultCode == Activity.RESULT_OK && requestCode == LOCATION_REQUEST_CODE) {
            logger.debug("Device Location settings enabled successfully");
        } else {
            logger.debug("Location settings could not be configured");
        }

        // This runs for any result, accepted or not, before the pending action is removed.
        resultNotifier.applyConfigRestriction();
        enableDeviceLocation();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must follow super.onCreate and come before any callback, since every
        // collaborator is a field.
        InjectorAccess.getInjector().injectMembers(this);
    }
}
