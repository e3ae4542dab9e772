/*
 * Reports the device's Azure SSO sign-in status to the server as a notify message. When the
 * device-ready message arrives and storage flags a pending update, sendStatus builds JSON from the
 * stored tokens and sends it together with a redacted copy for logging. The pending flag is
 * cleared only after a successful send. A missing device id or a failed send returns false and
 * leaves the flag set, so the next device-ready event tries again.
 */
package app.sso;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.accounts.ConnectionSettings;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import azure.compliance.AzureConditionalAccessManager;

import comm.messages.CommMessageSender;
import comm.messages.NotifyType;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriber
public final class SsoStatusReporter {

    private static final String ACCESS_TOKEN_KEY = "AzureSsoAccessToken";
    private static final String IDENTITY_TOKEN_KEY = "AzureSsoIdentityToken";
    private static final String USER_LOGGED_IN_KEY = "UserLoggedIn";
    private static final String APP_TYPE_KEY = "SsoAuthAppType";

    private final AzureConditionalAccessManager authStorage;
    private final ConnectionSettings connectionSettings;
    private final CommMessageSender commMessageSender;

    public static final Companion companion;
    private static final Logger logger = LoggerFactory.getLogger(SsoStatusReporter.class);

    @Inject
    public SsoStatusReporter(AzureConditionalAccessManager azureAuthenticationStorage,
                             ConnectionSettings connectionSettings,
                             CommMessageSender commMessageSender) {
        authStorage = azureAuthenticationStorage;
        this.connectionSettings = connectionSettings;
        this.commMessageSender = commMessageSender;
    }

    /**
     * An empty access token means logged out: UserLoggedIn 0 and no token keys. Otherwise
     * UserLoggedIn 1 plus both tokens. SsoAuthAppType is always 1, so logged out gives
     * {"UserLoggedIn":0,"SsoAuthAppType":1}.
     */
    private JSONObject buildStatusJson() throws JSONException {
        CharSequence ssoAccessToken = authStorage.getAccessToken();
        JSONObject jsonObject = new JSONObject();
        if (ssoAccessToken.length() == 0) {
            jsonObject.put("UserLoggedIn", 0);
        } else {
            jsonObject.put("UserLoggedIn", 1);
            jsonObject.put("AzureSsoAccessToken", ssoAccessToken);
            jsonObject.put(IDENTITY_TOKEN_KEY, authStorage.getIdentityToken());
        }
        jsonObject.put("SsoAuthAppType", 1);
        return jsonObject;
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY"))
    public final void onDeviceReady() {
        // Without a pending update the event is ignored.
        if (authStorage.isPendingUpdate()) {
            sendStatus();
        }
    }

    public final boolean sendStatus() {
        try {
            Optional<String> deviceId = connectionSettings.getDeviceId();
            if (deviceId.isPresent()) {
                logger.debug("Sending SSO status to server");
                JSONObject json = buildStatusJson();

                // The real content is captured before the puts below, because they modify the same
                // object; the redacted string even gains both masked keys when the status is
                // logged out.
                String jsonContent = json.toString();
                String redactedContent = json
                        .put(ACCESS_TOKEN_KEY, "******")
                        .put(IDENTITY_TOKEN_KEY, "******")
                        .toString();

                String deviceIdValue = deviceId.get();
                NotifyType notifyType = authStorage.getNotifyType();

                // The message carries the real JSON for sending, while its toString shows only the
                // redacted copy.
                var notifyMessage = new SsoStatusMessage(jsonContent, redactedContent, deviceIdValue, notifyType);
                // Only a confirmed send clears the pending flag.
                if (commMessageSender.send(notifyMessage)) {
                    authStorage.clearPendingUpdate();
                    return true;
                }
            }

            // Reached both when the device id is absent and when the send fails; the Optional
            // itself is logged.
            logger.warn("Failed to send SSO status, DeviceId={}", deviceId);
            return false;
        } catch (JSONException e) {
            // The JSONException escapes unchecked, since the method declares no checked
            // exceptions.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original checked exception is thrown
        // unchanged; the RuntimeException return type only lets callers write "throw".
        throw (T) thrown;
    }

    public static final class Companion {
        private Companion() { }
    }

    static {
        companion = new Companion();
    }
}
