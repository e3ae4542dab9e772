/*
 * Handles bus messages that drive enrollment and unenrollment. A launch message supplies an app
 * secret and a payload: the secret is stored first, the payload is parsed down to an enrollment
 * id, and the enrollment activity is started, after which a success or failure broadcast goes out
 * through RenmeVelBroadcaster. A wipe message sends an unenroll broadcast and then deletes the
 * stored secret, while an unenroll request is forwarded to the message bus as an agent unenroll
 * message. RenmeVelSettings is the state shared with the broadcaster.
 */
package renmevel;

import android.content.Context;
import android.content.Intent;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.control.MessageType;
import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.MessageBundle;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.util2.StringUtils;

import comm.messages.SyncResult;

import net.quaritor.mobicontrol.common.kickoff.services.EnrollmentActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import knoxdata.EnrollmentInfo;
import knoxdata.KnoxMdmProfileCustomData;

import enrollment2.EnrollmentException;

import errorstrings.ErrorStrings;

import parsing.DataParseException;

@Subscriber
public class RenmeVelReceiver {

    static final String EXTRA_APP_PAYLOAD = "com.sec.enterprise.knox.intent.extra.APP_PAYLOAD";
    static final String EXTRA_APP_SECRET = "com.sec.enterprise.knox.intent.extra.APP_SECRET";
    static final String ACTION_ENROLL = "com.sec.enterprise.knox.intent.action.ENROLL";
    static final String ACTION_UNENROLL = "com.sec.enterprise.knox.intent.action.UNENROLL";
    private static final Logger LOGGER = LoggerFactory.getLogger(RenmeVelReceiver.class);
    private static final String EXTRA_ENROLLMENT_ID = "net.quaritor.mobicontrol.ENROLLMENT_ID";
    private final Context context;
    private final MessageBus enrollmentManager;
    private final RenmeVelSettings secretStorage;
    private final RenmeVelBroadcaster broadcaster;

    @Inject
    public RenmeVelReceiver(Context context2, MessageBus messageBus, RenmeVelSettings renmeVelSettings, RenmeVelBroadcaster renmeVelBroadcaster) {
        context = context2;
        enrollmentManager = messageBus;
        secretStorage = renmeVelSettings;
        broadcaster = renmeVelBroadcaster;
    }

    /**
     * A null bundle is treated as UNKNOWN; only SYNC_ENROLLMENT_ID_NOT_FOUND gets its own string,
     * and every other result falls through to the default error.
     */
    private static String getErrorMessage(Context context, MessageBundle messageBundle) {
        SyncResult syncResult = messageBundle == null ? SyncResult.UNKNOWN : SyncResult.fromMessageData(messageBundle);
        switch (syncResult) {
            case SYNC_ENROLLMENT_ID_NOT_FOUND:
                return context.getString(ErrorStrings.enrollmentIdNotFound);
            default:
                return context.getString(ErrorStrings.defaultError);
        }
    }

    /**
     * Parses the payload as profile custom data, takes its enrollment info string and parses that
     * too before handing it on. A null parse result, an empty info string or a DataParseException
     * from either parse each end as EnrollmentException, so callers deal with one exception type.
     */
    void enroll(String payload) throws EnrollmentException {
        try {
            Optional o = Optional.fromNullable(KnoxMdmProfileCustomData.parse(payload));
            if (o.isPresent()) {
                String enrollmentInfo = ((KnoxMdmProfileCustomData) o.get()).getEnrollmentInfo();
                if (StringUtils.isNullOrEmpty(enrollmentInfo)) {
                    throw new EnrollmentException("Missing enrollment info");
                }
                processEnrollmentInfo(EnrollmentInfo.parse(enrollmentInfo));
                LOGGER.info("device enrollment started");
                return;
            }
            throw new EnrollmentException("KnoxMdmProfileCustomdata is not available");
        } catch (DataParseException e) {
            throw new EnrollmentException("Error in enrollment", e);
        }
    }

    @Subscriptions({@Subscription("net.quaritor.mobicontrol.agentWipe")})
    public void unenrollAndWipe() {
        LOGGER.info("report Un-Enroll Device and wipe settings");
        // The unenroll broadcast needs the stored secret, so it is sent before clearSecret;
        // reversing the order would make sendUnenroll do nothing.
        if (secretStorage.getSecret().isPresent()) {
            broadcaster.sendUnenroll();
            secretStorage.clearSecret();
        }
    }

    @Subscriptions({@Subscription("com.sec.enterprise.knox.intent.action.LAUNCH_APP")})
    public void handleLaunchApp(Message2 message2) {
        LOGGER.debug("Enroll Device");
        MessageBundle bundle = message2.getBundle();
        String secret = bundle.getString(EXTRA_APP_SECRET);
        // Without a secret there is nothing to store or attach, so the message is dropped after
        // logging.
        if (StringUtils.isNullOrEmpty(secret)) {
            LOGGER.error("UMC secret not available!!");
            return;
        }
        try {
            // Stored before the payload is checked so that the failure broadcasts below can carry
            // the secret.
            secretStorage.storeSecret(secret);
            String payload = bundle.getString(EXTRA_APP_PAYLOAD);
            if (StringUtils.isNullOrEmpty(payload)) {
                LOGGER.error("UMC extra payload not available!!");
                broadcaster.sendEnrollFailure("UMC extra payload not available");
                return;
            }
            enroll(payload);
            LOGGER.debug("Sending early enrollment success to enable chrome");
            // Success is reported once the enrollment activity has been started, not after
            // enrollment finishes.
            broadcaster.sendEnrollSuccess();
        } catch (EnrollmentException e) {
            LOGGER.error("Device enrollment failed.", e);
            // The exception message becomes the failure reason, e.g. "Missing enrollment info"
            // when the info string is empty.
            broadcaster.sendEnrollFailure(e.getMessage());
        }
    }

    @Subscriptions({@Subscription("com.sec.enterprise.knox.intent.action.UNENROLL_FROM_UMC")})
    public void handleUnenrollFromUmc() {
        LOGGER.debug("Un-Enroll Device");
        enrollmentManager.send(MessageType.UNENROLL_AGENT.asMessage());
    }

    /**
     * A null info or an empty enrollment id both throw, so startEnrollmentActivity only ever
     * receives a non-empty id.
     */
    void processEnrollmentInfo(EnrollmentInfo enrollmentInfo) throws EnrollmentException {
        Optional o = Optional.fromNullable(enrollmentInfo);
        if (o.isPresent()) {
            String enrollmentId = ((EnrollmentInfo) o.get()).getEnrollmentId();
            if (StringUtils.isNullOrEmpty(enrollmentId)) {
                throw new EnrollmentException("Invalid Enrollment ID");
            }
            startEnrollmentActivity(enrollmentId);
            return;
        }
        throw new EnrollmentException("Missing enrollment info !!");
    }

    void startEnrollmentActivity(String enrollmentId) {
        Intent intent = new Intent(context, EnrollmentActivity.class);
        intent.putExtra(EXTRA_ENROLLMENT_ID, enrollmentId);
        // started from outside an activity, so a new task is required
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Limits resolution to this app's own package.
        intent.setPackage(context.getPackageName());
        context.startActivity(intent);
    }
}
