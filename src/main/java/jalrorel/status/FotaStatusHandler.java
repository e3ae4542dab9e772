/*
 * Handles the version-check result message. It reads the integer status extra, maps it to a
 * FotaUpdateStatus, and downgrades a success to partial upgrade when the build does not match the
 * stored target version. Any status other than UNKNOWN is then reported to the server through
 * FotaStatusReporter. If enrollment is still PROCESSING and the device is already on the latest
 * version, the handler marks it ENROLLED and calls applyFirmwareRecovery(false). Unknown codes are
 * logged and dropped before anything is reported or stored.
 */
package jalrorel.status;

import static jalrorel.status.JalrorelSettings.LATEST_VERSION;
import static jalrorel.status.EnrollmentState.PROCESSING;
import static jalrorel.status.FotaUpdateStatus.SAMSUNG_STATUS_UPDATE_FOTA_ALREADY_LATEST_VERSION;
import static jalrorel.status.FotaUpdateStatus.SAMSUNG_STATUS_UPDATE_FOTA_SUCCESS;
import static jalrorel.status.FotaUpdateStatus.STATUS_UPDATE_FOTA_PARTIAL_UPGRADE;
import static jalrorel.status.FotaUpdateStatus.UNKNOWN;
import static java.lang.Boolean.TRUE;

import app.messagebus.Message2;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import device.restriction.FirmwareRecoveryControl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriber
public class FotaStatusHandler {
    private static final Logger LOG = LoggerFactory.getLogger(FotaStatusHandler.class);

    private final JalrorelSettings jalrorelSettings;
    private final FotaStatusReporter statusReporter;
    private final FirmwareRecoveryControl enrollmentToggle;

    @Inject
    public FotaStatusHandler(
            final JalrorelSettings jalrorelSettings,
            final FotaStatusReporter statusReporter,
            final FirmwareRecoveryControl enrollmentToggle) {
        this.jalrorelSettings = jalrorelSettings;
        this.statusReporter = statusReporter;
        this.enrollmentToggle = enrollmentToggle;
    }

    /**
     * FotaUpdateStatus.from always returns a present Optional, so get() cannot throw here. Only a
     * success result is checked again against the target version.
     */
    private FotaUpdateStatus toStatus(final int statusCode) {
        FotaUpdateStatus status = FotaUpdateStatus.from(statusCode).get();
        if (status == SAMSUNG_STATUS_UPDATE_FOTA_SUCCESS && !isTargetVersionCurrent()) {
            status = STATUS_UPDATE_FOTA_PARTIAL_UPGRADE;
        }

        return status;
    }

    /**
     * True when no target is stored, when the fingerprint equals the target ignoring case, or when
     * the target is the "latest" marker. For example, a target of "LATEST" counts as current for
     * any build.
     */
    private Boolean isTargetVersionCurrent() {
        final Optional<String> targetVersion = jalrorelSettings.getTargetVersion();
        if (targetVersion.isPresent()) {
            final String target = targetVersion.get();
            final String version = DeviceBuildInfo.getBuildFingerprint();
            return version.equalsIgnoreCase(target) || LATEST_VERSION.equalsIgnoreCase(target);
        } else {
            return TRUE;
        }
    }

    private void setEnrollmentStatus(final int status) {
        jalrorelSettings.setStatus(status);
    }

    /**
     * Handles the version check result.
     *
     * @param message message with extras that include the update status
     */
    @Subscriptions(@Subscription("net.quaritor.mobicontrol.jalrorel.update.version.result"))
    protected void onVersionResult(final Message2 message) {
        // A missing extra gives -1, which from maps to UNKNOWN, and the check below then rejects
        // it.
        final int statusCode =
                message.getExtras().getInt("com.samsung.android.knox.intent.extra.UPDATE_FOTA_VERSION_STATUS", -1);

        final FotaUpdateStatus status = toStatus(statusCode);

        if (status == UNKNOWN) {
            LOG.error("Getting Unknown Samsung jalrorel Status Code = {}", statusCode);
            return;
        }
        // Reporting runs before enrollOnLatestResult so the report still sees PROCESSING. With
        // that state the reporter sends firmware stage 1 and, for an already-latest result, status
        // 5. Enrolling first would change both values.
        statusReporter.reportStatusWithStoredCorpId(status);
        enrollOnLatestResult(status);
    }

    /**
     * Enroll on device if update checking result is latest.
     *
     * @param status The Samsung jalrorel status
     */
    protected void enrollOnLatestResult(final FotaUpdateStatus status) {
        // Enrollment completes only when the stored status is PROCESSING and the result is
        // already-latest. An absent status or any other result leaves both the settings and
        // firmware recovery untouched.
        final Optional<Integer> enrollmentStatus = jalrorelSettings.getStatus();
        if (enrollmentStatus.isPresent()
                && enrollmentStatus.get() == PROCESSING.getCode()
                && status == SAMSUNG_STATUS_UPDATE_FOTA_ALREADY_LATEST_VERSION) {
            setEnrollmentStatus(EnrollmentState.ENROLLED.getCode());
            enrollmentToggle.applyFirmwareRecovery(false);
        }
    }
}
