/*
 * Activity that receives an SSO token in the "token_key" query parameter of its launch URI and
 * continues enrollment with it. onCreate injects dependencies, drops pending DS_AUTH_SSO actions,
 * and finishes at once if configuration is already ready. Otherwise a new thread runs handleToken
 * and then postHandle. A non-empty token is stored as auth data and a device-info message is sent;
 * a null or empty token only sends an SSO_EMPTY_TOKEN message. postHandle starts the enrollment
 * kickoff activity unless enrollment is already active, then closes this activity.
 */
package net.quaritor.mobicontrol.auth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.inject.Inject;

import app.util2.StringUtils;

import app.control.MessageType;

import app.agent.EnrollmentManager;

import net.quaritor.mobicontrol.InjectorAccess;

import app.pending.PendingActionType;
import app.pending.PendingActionManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.MessageBus;
import app.messagebus.MessageBusException;

import toast.ToastManager;

public class SsoTokenReceiver extends Activity {

    private static final String TOKEN_PARAMETER = "token_key";

    private static final Logger LOGGER = LoggerFactory.getLogger(SsoTokenReceiver.class);

    @Inject
    private EnrollmentManager agentManager;

    @Inject
    private MessageBus messageBus;

    @Inject
    private ToastManager toastManager;

    @Inject
    private PendingActionManager pendingActionManager;

    private String getToken() {
        Uri data = this.getIntent().getData();
        // Returns null when the URI has no token_key parameter.
        return data.getQueryParameter(TOKEN_PARAMETER);
    }

    private void handleError(final String receivedToken) {
        // Tells the two failure cases apart in the log: a null token logs "null" and "" logs
        // "empty".
        final String warningTag = receivedToken == null
                ? "null"
                : "empty";
        LOGGER.error("- {} is {}", TOKEN_PARAMETER, warningTag);
        messageBus.send("net.quaritor.mobicontrol.SSO_EMPTY_TOKEN");
    }

    private void handleSuccess(final String token) {
        LOGGER.debug("token valid");
        agentManager.setAuthData(token);
        try {
            messageBus.send(MessageType.SEND_DEVICEINFO.asMessage());
        } catch (final MessageBusException e) {
            LOGGER.error("- failed sending reconnect message", e);
            // A send failure is shown to the user with the exception text, and the token already
            // stored is kept.
            toastManager.show(e.getMessage());
        }
    }

    private void handleToken() {
        final String receivedToken = getToken();
        if (!StringUtils.isEmpty(receivedToken)) {
            handleSuccess(receivedToken);
        } else {
            handleError(receivedToken);
        }
    }

    private void postHandle() {
        final Intent launchEnrollmentIntent = new Intent("net.quaritor.mobicontrol.ENROLLMENT_KICKOFF_ACTIVITY");
        if (!agentManager.isEnrollmentActive()) {
            // Restricting the intent to this package keeps the implicit action from resolving to
            // another app.
            launchEnrollmentIntent.setPackage(getPackageName());
            startActivity(launchEnrollmentIntent);
        }

        finish();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before any injected field is used; those fields stay null until this call.
        InjectorAccess.getInjector().injectMembers(this);

        pendingActionManager.deletePendingActionsOfType(PendingActionType.DS_AUTH_SSO);

        LOGGER.debug("token received");
        if (agentManager.isConfigReady()) {
            LOGGER.debug("agent already enrolled");
            finish();
            return;
        }

        LOGGER.debug("enrolling agent");
        // Token handling and the follow-up launch run off the UI thread. finish() is called from
        // that thread once both are done.
        new Thread(new Runnable() {
            @Override
            public void run() {
                handleToken();
                postHandle();
            }
        }).start();
    }
}
