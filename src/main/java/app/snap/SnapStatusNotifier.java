/*
 * Turns Snap agent callbacks into message-bus messages. An install status becomes a
 * SNAP_PACKAGE_INSTALL_STATUS message with the success flag and the app guid. An enrollment
 * response becomes a SNAP_ENROLLMENT_STATUS message with the result and a localized text. Null
 * inputs and install statuses without app details are logged and produce no message.
 */
package app.snap;

import android.content.Context;

import app.messagebus.Message2;
import app.messagebus.MessageBundle;
import app.messagebus.MessageBus;

import javax.inject.Inject;

import net.quaritor.snap.mcconnect.response.AIDLResponse;
import net.quaritor.snap.mcconnect.response.AIDLResponseError;
import net.quaritor.snap.mcconnect.response.SnapAppInstallStatus;

import net.quaritor.snap.mcconnect.apppolicy.SnapAppDetails;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SnapStatusNotifier {
    private static final Logger LOG = LoggerFactory.getLogger(SnapStatusNotifier.class);
    private final MessageBus messageBus;
    private final Context context;

    @Inject
    public SnapStatusNotifier(MessageBus messageBus, Context context) {
        this.messageBus = messageBus;
        this.context = context;
    }
    public void reportInstallStatus(SnapAppInstallStatus snapAppInstallStatus) {
        if (snapAppInstallStatus != null) {
            publishInstallStatus(snapAppInstallStatus);
        } else {
            LOG.debug("Error reading snap application install status");
        }
    }

    public void reportEnrollmentResponse(AIDLResponse response ) {
        if (response != null) {
            publishEnrollmentStatus(response);
            LOG.debug("Snap enrollment {}", response.isSuccessful() ? "Succeeded" : "failed");
        } else {
            LOG.debug("Error reading enrollment response");
        }
    }


    /**
     * Success uses the fixed enrolled text. Failure fills the failure format with the error text,
     * or with an empty string when the response carried none.
     */
    private String resolveEnrollmentMessage(boolean isEnrolled, String errorMessage) {
        if (isEnrolled) {
            return context.getString(SnapResourceIds.ENROLLED_MESSAGE);
        } else {
            String error = errorMessage != null ? errorMessage : "";
            return context.getString(SnapResourceIds.ENROLLMENT_FAILED_FORMAT, error);
        }
    }

    private void publishInstallStatus(SnapAppInstallStatus statusResponse) {
        SnapAppDetails snapAppDetails = statusResponse.getAppDetails();
        if (snapAppDetails != null) {
            MessageBundle messageBundle = new MessageBundle();
            messageBundle.putBoolean(SnapConstants.INSTALL_SUCCESS_KEY, statusResponse.isInstallSuccess());
            // The app guid, not an Android package name, is stored under the package key.
            messageBundle.putString(SnapConstants.PACKAGE_KEY, snapAppDetails.getGuid());
            messageBus.sendMessage(Message2.create("net.quaritor.mobicontrol.SNAP_PACKAGE_INSTALL_STATUS", messageBundle));
        } else {
            LOG.debug("Error snap application detail not available");
        }
    }

    private void publishEnrollmentStatus(AIDLResponse response) {
        boolean isEnrolled = response.isSuccessful();
        AIDLResponseError errorResponse = response.getError();
        // The error text comes from the response's error object when one is present, else null,
        // which resolveEnrollmentMessage turns into an empty string.
        String message = resolveEnrollmentMessage(isEnrolled, errorResponse != null ? errorResponse.getMessage() : null);

        MessageBundle b = new MessageBundle();
        // isSuccessful is read again here; the same value decided the message text above.
        b.putBoolean(SnapConstants.ENROLLED_KEY, response.isSuccessful());
        b.putString(SnapConstants.ENROLLMENT_MESSAGE_KEY, message);

        Message2 messageEnrollment = Message2.create("net.quaritor.mobicontrol.SNAP_ENROLLMENT_STATUS", b);
        messageBus.sendMessage(messageEnrollment);
    }
}
