/*
 * Lifecycle listener for the enrollment activity during provisioning. While the device is inside
 * the admin compliance window, it watches the global device-provisioned setting, removes the agent
 * as launcher and finishes the activity with an OK result. Otherwise it opens the main activity at
 * once and marks provisioning done. When the watched setting later reports completion, the
 * observer records the state and the completed stage, sends a completion message and unregisters
 * itself.
 */
package enrollment2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.provider.Settings;

import app.kickoff.LauncherHelper;
import app.logging.ProvisioningLogMarker;
import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.prefs.AfwPreferences;
import app.prefs.ProvisionStage;
import agent.storage.ProvisioningStateStore.ProvisioningState;
import app.setup.ActivityFinisher;
import app.setup.ActivityWrapper;
import app.util2.ProvisioningStatus;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.startup.ProvisioningHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ProvisioningActivityHandler extends ActivityLauncher {

    private static final Logger logger = LoggerFactory.getLogger(ProvisioningActivityHandler.class);

    private final Context context;
    private final AfwPreferences afwPreferences;
    private final MessageBus messageBus;

    @Inject
    public ProvisioningActivityHandler(Context context, AfwPreferences afwPreferences, MessageBus messageBus) {
        this.context = context;
        this.afwPreferences = afwPreferences;
        this.messageBus = messageBus;
    }

    @Override
    public void onLifecycleEvent(ActivityFinisher lifecycleHandler) {
        if (lifecycleHandler instanceof ActivityWrapper) {
            Activity enrollmentActivity = ((ActivityWrapper) lifecycleHandler).getActivity();
            logger.debug(ProvisioningLogMarker.MARKER, "Parent activity is instance of {}", enrollmentActivity.getClass().getName());

            // In the window the main screen is not started; completion is picked up later by the
            // observer instead.
            if (ProvisioningHelper.isInAdminComplianceWindow(context)) {
                logger.debug(ProvisioningLogMarker.MARKER, "register provision observer and finish enrollment activity");

                registerProvisionObserver();

                LauncherHelper.removeAgentAsLauncher(enrollmentActivity);

                finishActivity(enrollmentActivity);
            } else {
                logger.debug(ProvisioningLogMarker.MARKER, "Provisioning already done, start main activity");
                // The base launchMainActivity ends by calling the override below, so this path
                // also sets RESULT_OK and finishes; launcher removal follows after the activity is
                // already finishing.
                launchMainActivity(enrollmentActivity);
                LauncherHelper.removeAgentAsLauncher(enrollmentActivity);

                // Marked done right away here, whereas the other branch waits for the observer.
                ProvisioningHelper.setProvisioningState(context, ProvisioningState.DONE);
            }
        }
    }

    @Override
    protected void finishActivity(Activity activity) {
        // The activity's own launch intent is returned as the result, with read and write URI
        // grant flags removed so the result grants no URI permissions.
        Intent result = activity.getIntent();
        result.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        result.removeFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }

    private void registerProvisionObserver() {
        Uri uri = Settings.Global.getUriFor(Settings.Global.DEVICE_PROVISIONED);

        // Each call creates and registers a new observer, watching descendants of the setting URI
        // too; each observer unregisters only itself.
        ProvisionObserver provisionObserver = new ProvisionObserver(context);
        context.getContentResolver().registerContentObserver(uri, true, provisionObserver);
    }

    private void markProvisioningComplete() {
        logger.debug(ProvisioningLogMarker.MARKER, "marking provisioning complete");
        // The stage is stored before the message is sent; from then on
        // DefaultProvisioningRequester stops sending provisioning requests.
        afwPreferences.setProvisionStage(ProvisionStage.COMPLETED_PROVISION);
        Message2 message = Message2.create("net.quaritor.mobicontrol.AFW_PROVISIONING_COMPLETE");
        messageBus.send(message);
    }

    public final class ProvisionObserver extends ContentObserver {

        /**
         * Receives the same injected context as the outer class, from registerProvisionObserver.
         */
        private final Context context;

        public ProvisionObserver(Context context) {
            // With a null handler, Android delivers onChange on a binder thread rather than on a
            // Looper.
            super(null);
            this.context = context;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Changes seen before completion are ignored, and the observer stays registered for
            // the next one.
            if (isProvisioningComplete()) {
                logger.debug(ProvisioningLogMarker.MARKER, "provisioning complete");
                ProvisioningHelper.setProvisioningState(context, ProvisioningState.DONE);
                markProvisioningComplete();
                // Unregistering after the updates stops later setting changes from repeating them.
                context.getContentResolver().unregisterContentObserver(this);
            }
        }

        private boolean isProvisioningComplete() {
            return ProvisioningStatus.isComplete(context, false);
        }
    }
}
