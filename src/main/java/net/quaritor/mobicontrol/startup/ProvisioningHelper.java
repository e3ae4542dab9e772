/*
 * Static helpers that read provisioning admin extras, build the result intent returned to the
 * caller of the provisioning activity, and record provisioning state in ProvisioningStateStore.
 * dispatchProvisioning picks a setup type from the PROVISIONING_MODE extra. For AEDO it takes the
 * compliance-wait path: unless SKIP_SW is true, it stores WAITING_FOR_ADMIN_COMPLIANCE_WINDOW,
 * finishes the activity with RESULT_OK, and then exits the process. The two state queries report
 * the stored state only while provisioning is not complete. Every finish path goes through
 * finishWithResult, which does nothing if the activity was collected or the intent is null.
 */
package net.quaritor.mobicontrol.startup;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.os.PersistableBundle;

import app.logging.ProvisioningLogMarker;

import provisioning2.SetupType;

import app.kickoff.ProvisioningIntentBuilder;

import agent.storage.DeviceStorageFactory;
import agent.storage.ProvisioningStateStore;
import agent.storage.ProvisioningStateStore.ProvisioningState;

import app.util2.ProvisioningStatus;

import java.lang.ref.WeakReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ProvisioningHelper {

    public static final String MANAGED_PROFILE_MODE = "MANAGED_PROFILE";
    public static final String FULLY_MANAGED_DEVICE_MODE = "FULLY_MANAGED_DEVICE";
    static final String PROVISIONING_MODE_KEY = "PROVISIONING_MODE";

    private static final Logger logger = LoggerFactory.getLogger(ProvisioningHelper.class);

    private ProvisioningHelper() {
    }

    static void dispatchProvisioning(WeakReference<? extends Activity> activityRef, PersistableBundle adminExtras) {
        // A missing key becomes an empty string, which is passed to SetupType.fromName unchanged.
        final String mode = adminExtras.getString(PROVISIONING_MODE_KEY, "");
        final SetupType setupType = SetupType.fromName(mode);
        Intent apkResultIntent = buildResultIntent(setupType, adminExtras);

        // A null intent from the builder is treated as no mode given, and the activity is left
        // running.
        if (apkResultIntent == null) {
            logger.debug(ProvisioningLogMarker.MARKER, "Provisioning mode not specified. Taking no action.");
            return;
        }

        logger.debug(ProvisioningLogMarker.MARKER, "Provisioning with specified mode.");

        // Only AEDO waits for admin compliance; every other setup type finishes at once.
        if (SetupType.AEDO == setupType) {
            finishWithComplianceWait(activityRef, apkResultIntent);
        } else {
            finishWithResult(activityRef, apkResultIntent);
        }
    }

    private static void finishWithComplianceWait(WeakReference<? extends Activity> activityRef, Intent resultIntent) {
        if (activityRef.get() == null) {
            logger.error(ProvisioningLogMarker.MARKER, "Activity sending result intent appears to already be disposed. Taking no action.");
            return;
        }

        // SKIP_SW is read from the admin extras inside the result intent, not from the bundle
        // given to dispatchProvisioning. If those extras are absent there, getAdminExtras returns
        // an empty bundle and skipSw is false.
        boolean skipSw = isSkipSoftware(getAdminExtras(resultIntent));
        if (!skipSw) {
            // The state is stored first, so it is persisted before the process exits further down.
            setProvisioningState(activityRef.get(), ProvisioningState.WAITING_FOR_ADMIN_COMPLIANCE_WINDOW);
        }
        finishWithResult(activityRef, resultIntent);
        // Must come after finishWithResult. System.exit ends the process, so the result has to be
        // set and finish requested beforehand.
        shutdownAgentUnlessSkipped(skipSw);
    }

    private static void finishWithResult(WeakReference<? extends Activity> activityRef, Intent resultIntent) {
        Activity activity = activityRef.get();

        if (activity == null) {
            logger.error(ProvisioningLogMarker.MARKER, "Activity sending result intent appears to already be disposed. Taking no action.");
        } else if (resultIntent == null) {
            logger.error(ProvisioningLogMarker.MARKER, "Was told to finish provisioning without a result intent. Taking no action.");
        } else {
            // Returns the intent as result data to the activity that started this one.
            activity.setResult(Activity.RESULT_OK, resultIntent);
            logger.debug(ProvisioningLogMarker.MARKER, "finished");
            activity.finish();
        }
    }

    public static PersistableBundle getAdminExtras(Intent intent) {
        // A missing extra, or one of another Parcelable type, yields a new empty bundle, so
        // callers never receive null.
        Parcelable adminExtras = intent.getParcelableExtra(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE);

        if (adminExtras instanceof PersistableBundle) {
            return (PersistableBundle) adminExtras;
        }
        return new PersistableBundle();
    }

    public static boolean isSkipSoftware(PersistableBundle adminExtras) {
        // The flag is stored as a string. Only "true", in any letter case, parses as true, and a
        // missing key falls back to "false".
        return Boolean.parseBoolean(adminExtras.getString("SKIP_SW", "false"));
    }

    public static boolean isInAdminComplianceWindow(Context context) {
        ProvisioningStateStore provisioningStateStore = new ProvisioningStateStore(new DeviceStorageFactory(context));
        try {
            // Once ProvisioningStatus reports completion, the stored state is ignored and false is
            // returned. A failure reading the setting also yields false.
            return !ProvisioningStatus.isComplete(context) && ProvisioningState.IN_ADMIN_COMPLIANCE_WINDOW == provisioningStateStore.getState();
        } catch (ProvisioningStatus.ProvisioningSettingException e) {
            logger.debug(ProvisioningLogMarker.MARKER, "failed to fetch provisioning state", e);
            return false;
        }
    }

    public static boolean isWaitingForAdminCompliance(Context context) {
        ProvisioningStateStore provisioningStateStore = new ProvisioningStateStore(new DeviceStorageFactory(context));
        try {
            // Same rule as isInAdminComplianceWindow, applied to the waiting state.
            return !ProvisioningStatus.isComplete(context) && ProvisioningState.WAITING_FOR_ADMIN_COMPLIANCE_WINDOW == provisioningStateStore.getState();
        } catch (ProvisioningStatus.ProvisioningSettingException e) {
            logger.debug(ProvisioningLogMarker.MARKER, "failed to fetch provisioning state", e);
            return false;
        }
    }

    static Intent buildResultIntent(SetupType setupType, PersistableBundle adminExtras) {
        return new ProvisioningIntentBuilder(setupType, adminExtras).buildIntent();
    }

    public static void setProvisioningState(final Context context, ProvisioningState state) {
        // A new store is built on every call, so this class keeps no state between calls.
        new ProvisioningStateStore(new DeviceStorageFactory(context)).setState(state);
    }

    public static void finishAsAedo(WeakReference<? extends Activity> activityRef, PersistableBundle adminExtras) {
        // Unlike finishAedoWithToken, this stores no state and never exits the process.
        Intent resultIntent = new ProvisioningIntentBuilder(SetupType.AEDO, adminExtras).buildIntent();
        finishWithResult(activityRef, resultIntent);
    }

    public static void finishAedoWithToken(WeakReference<? extends Activity> activityRef, PersistableBundle adminExtras, String enrollmentToken) {
        if (activityRef.get() == null) {
            logger.error(ProvisioningLogMarker.MARKER, "Activity sending result intent appears to already be disposed. Taking no action.");
            return;
        }
        // Here SKIP_SW comes from the bundle passed in, not from the built intent as in
        // finishWithComplianceWait.
        final boolean skipSw = isSkipSoftware(adminExtras);
        if (!skipSw) {
            setProvisioningState(activityRef.get(), ProvisioningState.WAITING_FOR_ADMIN_COMPLIANCE_WINDOW);
        }
        // The enrollment token is attached as the enrollment id on the built intent.
        Intent resultIntent = new ProvisioningIntentBuilder(SetupType.AEDO, adminExtras)
                .setEnrollmentId(enrollmentToken)
                .buildIntent();
        finishWithResult(activityRef, resultIntent);
        shutdownAgentUnlessSkipped(skipSw);
    }

    public static void finishOompWithToken(WeakReference<? extends Activity> activityRef, PersistableBundle adminExtras, String enrollmentToken) {
        Intent resultIntent = new ProvisioningIntentBuilder(SetupType.OOMP, adminExtras)
                .setEnrollmentId(enrollmentToken)
                .buildIntent();
        // The OOMP path stores no state, has no compliance wait and does not exit the process.
        finishWithResult(activityRef, resultIntent);
    }

    private static void shutdownAgentUnlessSkipped(boolean skipSw) {
        if (!skipSw) {
            logger.debug(ProvisioningLogMarker.MARKER, "shutdown agent");
            // Terminates the whole process with status 0, right after finish was requested on the
            // activity.
            System.exit(0);
        }
    }

}
