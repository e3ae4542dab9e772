/*
 * Builds JALROREL_LOG notify messages that describe a FotaUpdateStatus for a corp id, and hands
 * them to the message sender. The payload combines an optional localized log text, a firmware
 * stage and a firmware status. Each of these reads the stored enrollment status from
 * JalrorelSettings at call time, so the same status can produce different reports before and after
 * enrollment. Nothing is sent when no device id is available.
 */
package jalrorel.status;

import static comm.messages.NotifyType.JALROREL_LOG;
import static jalrorel.status.EnrollmentState.ENROLLED;
import static jalrorel.status.EnrollmentState.PROCESSING;
import static jalrorel.status.FotaUpdateStatus.SAMSUNG_STATUS_UPDATE_FOTA_ALREADY_LATEST_VERSION;
import static jalrorel.status.FotaUpdateStatus.STATUS_UPDATE_FOTA_PARTIAL_UPGRADE;

import android.content.Context;

import app.accounts.ConnectionSettings;
import app.util2.KeyValueStore;
import app.util2.StringUtils;

import com.google.common.base.Optional;

import comm.messages.CommMessageSender;
import comm.messages.NotifyMessage;

import javax.inject.Inject;

import net.quaritor.comm.CommMsg;

public class FotaStatusReporter {
    /**
     * These equal the server status codes FotaUpdateStatus gives partial upgrade (9) and command
     * failed (10).
     */
    static final int PARTIAL_UPGRADE_STATUS_CODE = 9;
    static final int COMMAND_FAILED_STATUS_CODE = 10;

    private final Context context;
    private final JalrorelSettings settings;
    private final CommMessageSender messageQueue;
    private final ConnectionSettings deviceIdProvider;

    @Inject
    public FotaStatusReporter(
            final Context context,
            final JalrorelSettings settings,
            final CommMessageSender messageQueue,
            final ConnectionSettings deviceIdProvider) {
        this.context = context;
        this.settings = settings;
        this.messageQueue = messageQueue;
        this.deviceIdProvider = deviceIdProvider;
    }

    /**
     * The "log" key is added only when the text is non-empty. firmwareStage, firmwareStatus and
     * corpId are always written.
     */
    private KeyValueStore buildReport(final FotaUpdateStatus status, final String corpId) {
        final KeyValueStore messageParams = new KeyValueStore();
        String logMessage = getLogMessage(status);
        if (!StringUtils.isEmpty(logMessage)) {
            messageParams.putString("log", logMessage);
        }
        messageParams.putInteger("firmwareStage", getFirmwareStage());
        messageParams.putInteger("firmwareStatus", getFirmwareStatus(status));

        messageParams.putString("corpId", corpId);

        return messageParams;
    }

    private String getLogMessage(final FotaUpdateStatus status) {
        final int resourceId = status.getResourceId();
        // A resource id of -1 marks statuses with no message, such as SUCCESS or PROCESSING. The
        // empty text returned then leaves "log" out of the report.
        if (resourceId == -1) {
            return "";
        }
        return getResourceString(status, resourceId);
    }

    private int getFirmwareStage() {
        final Optional<Integer> enrollmentStatus = settings.getStatus();
        final boolean isEnrolled =
                enrollmentStatus.isPresent() && enrollmentStatus.get() == ENROLLED.getCode();
        // Stage 2 only when the stored status equals ENROLLED's code 1. It is 1 otherwise,
        // including when no status is stored.
        return isEnrolled ? 2 : 1;
    }

    private int getFirmwareStatus(final FotaUpdateStatus status) {
        int serverStatus;
        final Optional<Integer> enrollmentStatus = settings.getStatus();
        // An already-latest result normally sends server code 4. While enrollment is PROCESSING it
        // sends 5 instead, the same code a success sends.
        if (status == SAMSUNG_STATUS_UPDATE_FOTA_ALREADY_LATEST_VERSION
                && enrollmentStatus.isPresent()
                && enrollmentStatus.get() == PROCESSING.getCode()) {
            serverStatus = 5;
        } else {
            serverStatus = status.getServerStatusCode();
        }
        return serverStatus;
    }

    private String getResourceString(final FotaUpdateStatus status, final int resourceId) {
        String logMessage;
        final Optional<Integer> enrollmentStatus = settings.getStatus();
        // The already-latest text is sent only once enrollment is ENROLLED. Before that it is
        // empty, which drops the "log" key.
        if (status == SAMSUNG_STATUS_UPDATE_FOTA_ALREADY_LATEST_VERSION) {
            if (enrollmentStatus.isPresent() && enrollmentStatus.get() == ENROLLED.getCode()) {
                logMessage = context.getString(resourceId);
            } else {
                logMessage = "";
            }
        } else if (status == STATUS_UPDATE_FOTA_PARTIAL_UPGRADE) {
            // The partial-upgrade resource takes the current build fingerprint as its format
            // argument.
            logMessage = context.getString(resourceId, DeviceBuildInfo.getBuildFingerprint());
        } else {
            logMessage = context.getString(resourceId);
        }
        return logMessage;
    }

    private void sendReport(final FotaUpdateStatus status, final String corpId) {
        final Optional<String> deviceId = deviceIdProvider.getDeviceId();
        // Without a device id the report is skipped with no log or return value, so callers cannot
        // tell that nothing was queued.
        if (deviceId.isPresent()) {
            CommMsg message = new NotifyMessage(
                    deviceId.get(), buildReport(status, corpId), JALROREL_LOG);
            message.setRequestFlag();
            messageQueue.sendMessage(message);
        }
    }

    /**
     * This method sends report if deviceId is present, using the stored corporate id
     *
     * @param status Jalrorel update status id
     */
    void reportStatusWithStoredCorpId(final FotaUpdateStatus status) {
        // Reads the stored corp id with get(), so setCorpId must have run first. An absent corp id
        // makes get() throw.
        sendReport(status, settings.getCorpId().get());
    }

    /**
     * This method sends report if deviceId is present
     * @param status Jalrorel update status id
     * @param corpId Corporate id
     */
    public void reportStatusForCorpId(final FotaUpdateStatus status, final String corpId) {
        sendReport(status, corpId);
    }
}
