/*
 * Drives enrollment during device provisioning, where the presenter decides whether to continue
 * with AEDO instead of enrolling itself. finishEnrollment keeps the activity open by setting
 * waitingForScanResult. The flag is saved and restored with the instance state, and on resume it
 * switches the model to auto enroll once an enrollment id is stored. The enrollment id is read
 * from the provisioning admin extras bundle. getView returns a listener whose
 * setupAndStartEnrollment picks AEDO, an error or nothing from the model's connection state, then
 * refreshes the view.
 */
package net.quaritor.mobicontrol.common.kickoff.services;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.PersistableBundle;

import app.messagebus.MessageBus;
import app.netinfo.ConnectivityState;
import app.permission.PermissionRequestHandler;
import enrollment2.EnrollmentFormFactory;
import enrollment2.EnrollmentModel;
import enrollment2.EnrollmentCallbacks;
import antivirus.services.ServicesStorage;
import net.quaritor.mobicontrol.startup.ProvisioningHelper;
import mobiscan.MobiscanSettings;
import strings.StringKey;
import strings.StringRetriever;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static app.logging.ProvisioningLogMarker.MARKER;

/**
 * Starter for Android Enterprise enrollment via RESTful mechanism.
 */
public class RestfulProvisioningController extends EnrollmentDialogPresenter {
    private static final Logger LOGGER = LoggerFactory.getLogger(RestfulProvisioningController.class);
    private final ServicesStorage enrollmentServers;
    private final StringRetriever stringRetriever;

    /**
     * Set by finishEnrollment and read in onResume. It survives activity recreation through
     * saveState and restoreState under the same key, so the two keys must stay equal.
     */
    private boolean waitingForScanResult;

    @Inject
    public RestfulProvisioningController(Context context, EnrollmentFormFactory enrollmentFormFactory, MessageBus messageBus,
                                         MobiscanSettings mobiscanProduct, PermissionRequestHandler permissionGrantManager, ConnectivityState networkInfo,
                                         ServicesStorage enrollmentServers,
                                         StringRetriever stringRetriever) {
        super(context, enrollmentFormFactory, messageBus, mobiscanProduct, permissionGrantManager, networkInfo);
        this.enrollmentServers = enrollmentServers;
        this.stringRetriever = stringRetriever;
    }

    @Override
    void saveState(Bundle savedState) {
        savedState.putBoolean("waitingForScanResult", waitingForScanResult);
        super.saveState(savedState);
    }

    @Override
    void setAdditionalInfoVisible(boolean isVisible) {
        LOGGER.debug(MARKER, "RESTful provisioning does not support site name / device class. Only port 5494 protocol does. Keep fields hidden.");
        // The argument is ignored, so the site name and device class fields are always passed as
        // hidden.
        super.setAdditionalInfoVisible(false);
    }

    @Override
    void readEnrollmentIdExtra(Activity parent) {
        Intent intent = parent.getIntent();

        final Parcelable extra = intent.getParcelableExtra(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE);

        // Only a PersistableBundle extra is read; a missing or other extra leaves the enrollment
        // id untouched. A bundle without the key passes null to applyEnrollmentIdFromIntent.
        if (extra instanceof PersistableBundle) {
            final PersistableBundle extras = (PersistableBundle) extra;
            String enrollmentIdResult = extras.getString("enrollmentId");
            applyEnrollmentIdFromIntent(enrollmentIdResult);
        }
    }

    @Override
    void restoreState(final Bundle state) {
        // A null state, as on a first start, resets the flag to false.
        waitingForScanResult = state != null && state.getBoolean("waitingForScanResult", false);
        super.restoreState(state);
    }

    @Override
    public void finishEnrollment() {
        // Do not finish activity when scanning
        waitingForScanResult = true;
        // The activity stays open, and the flag lets onResume turn on auto enroll when the
        // activity resumes.
        LOGGER.debug(MARKER, "Avoid closing Activity on start scanning during provisioning.");
    }


    @Override
    public EnrollmentCallbacks getView() {
        // A new listener is created on each call, bound to this presenter through the inner-class
        // reference.
        return new ProvisioningStateListener();
    }

    @Override
    public void onResume() {
        LOGGER.debug(MARKER, "Resume activity to update auto enrollment if waitingForScanResult: {}.", waitingForScanResult);
        // Auto enroll is enabled before super.onResume, so the base resume already sees it. It
        // needs both the scan flag and a stored enrollment id.
        if (waitingForScanResult && getModel().getStoredEnrollmentId().isPresent()) {
            getModel().setAutoEnroll(true);
        }
        super.onResume();
    }

    class ProvisioningStateListener extends ValidationCallback {
        ProvisioningStateListener() {
            super();
        }

        private boolean hasEnrollmentServers() {
            // Every call goes through consumeProvisioningServers, and only whether the result is
            // empty is used.
            if (enrollmentServers.consumeProvisioningServers().isEmpty()) {
                LOGGER.info(MARKER, "Got no enrollment servers from exampleco services. We know RESTful provisioning is not supported.");
                return false;
            }
            return true;
        }

        private void startAedoProvisioning() {
            // There are three outcomes. A cleared weak reference only logs a warning. A
            // ProvisioningActivity hands its admin bundle to ProvisioningHelper.finishAsAedo. Any
            // other activity only logs an error.
            final BaseEnrollmentActivity parentActivity = getParentWeakReference().get();
            if (parentActivity == null) {
                LOGGER.warn(MARKER, "ProvisioningActivity appears to have been disposed!");
            } else if (parentActivity instanceof ProvisioningActivity) {
                final ProvisioningActivity provisioningActivity = (ProvisioningActivity) parentActivity;
                ProvisioningHelper.finishAsAedo(getParentWeakReference(), provisioningActivity.getAdminBundle());
            } else {
                LOGGER.error(MARKER, "Only provisioning activities should be using AndroidProvisioningForm!");
            }
        }

        @Override
        public void onValidationComplete() {
            LOGGER.debug(MARKER, "Don't close Activity.");
        }

        @Override
        public void setupAndStartEnrollment(EnrollmentModel model) {
            LOGGER.info(MARKER, "Provisioning is not supported on old port 5494 protocol. Do not start and decide what to do next.");

            boolean defaultAedo = false;

            // Connected or reachable gives AEDO. Failed with no servers gives AEDO. Failed with
            // servers shows the provisioning failed error and no AEDO. Any other state does
            // neither. The view is refreshed in every case.
            if (model.isConnectionSuccessful() || model.isServerReachable()) {
                LOGGER.info(MARKER, "Successfully connected to server, RESTful provisioning must not be supported.");
                defaultAedo = true;
            } else if (model.isConnectionFailed()) {
                defaultAedo = !hasEnrollmentServers();

                if (!defaultAedo) {
                    RestfulProvisioningController.this.showError2(stringRetriever.getString(StringKey.PROVISIONING_FAILED));
                }
            }

            if (defaultAedo) {
                LOGGER.info(MARKER, "RESTful provisioning confirmed as not supported. Defaulting to AEDO");
                startAedoProvisioning();
            }

            RestfulProvisioningController.this.refreshView();
        }
    }
}
