/*
 * Runs E-FOTA commands through RestrictionPolicy and keeps enrollment state in JalrorelSettings.
 * execute expects params[0] as the action, params[1] as a corp id and an optional params[2] as the
 * target version. It checks the count and that OTA upgrades are allowed, then dispatches to enroll
 * or upgrade; each calls setAllowedFOTAVersion before saving state. Enroll stores the corp id with
 * PROCESSING status, while upgrade needs the ENROLLED status and saves the target version. On an
 * agent-wipe message, unenroll resets the allowed version, clears the settings and posts the
 * outcome on the message bus.
 */
package jalrorel;

import android.content.Context;
import android.os.Bundle;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.samsung.android.knox.restriction.RestrictionPolicy;

import app.script.CommandRunner;
import app.script.ScriptResult;

import app.util2.DeviceOperationException;

import ds.message.LogLevel;

import jalrorel.resids.FotaResourceIds;

import jalrorel.status.DeviceBuildInfo;
import jalrorel.status.JalrorelSettings;
import jalrorel.status.EnrollmentState;
import jalrorel.status.FotaStatusReporter;
import jalrorel.status.FotaUpdateStatus;

import net.quaritor.mobicontrol.ds.message.DsMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.MessageBus;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import comm.messages.LogEventType;

import device.restriction.FirmwareRecoveryControl;

import evnoto.MobiControlDetailedException;

@Subscriber
public class JalrorelCommandHandler implements CommandRunner {

    private static final Logger LOG = LoggerFactory.getLogger(JalrorelCommandHandler.class);
    private static final int UNKNOWN_PHASE = 0;
    private static final int ENROLLED_PHASE = 1;
    private static final int FINAL_PHASE = 2;

    private final Context context;
    private final MessageBus messageSender;
    private final RestrictionPolicy restrictionPolicy;
    public static final String JALROREL_TAG = "_jalrorel";
    private final JalrorelSettings enrollmentState;
    private final FotaStatusReporter statusReporter;
    private final FirmwareRecoveryControl completionCallback;
    private static final int ENROLL_PHASE = 2;
    private static final int UPGRADE_PHASE = 3;

    @Inject
    public JalrorelCommandHandler(final Context context, MessageBus messageSender,
                               RestrictionPolicy restrictionPolicy,
                               JalrorelSettings enrollmentState,
                               FotaStatusReporter statusReporter,
                               FirmwareRecoveryControl completionCallback) {
        this.context = context;
        this.messageSender = messageSender;
        this.restrictionPolicy = restrictionPolicy;
        this.enrollmentState = enrollmentState;
        this.statusReporter = statusReporter;
        this.completionCallback = completionCallback;
    }

    private void handleEnrollFailure(String [] params) {
        JalrorelAction action = JalrorelAction.fromAction(params[0]);
        // Resets only for an enroll action while some status is stored, including one left by an
        // earlier enrollment. The allowed FOTA version is set to null and all settings are
        // cleared, even when the failure came from the OTA-allowed check before any policy call.
        if (enrollmentState.getStatus().isPresent()) {
            switch (action) {
                case ENROLL:
                    restrictionPolicy.setAllowedFOTAVersion(null, null);
                    enrollmentState.clear();
                    break;
            }

        }
    }

    private static Bundle buildCorpBundle(String param) {
        Bundle corpBundle = new Bundle();
        corpBundle.putString("update_fota_corpid", param);
        return corpBundle;
    }

    /**
     * Returns the optional third parameter as the target version.
     * @param params command parameters
     * @return params[2], or null when there are not exactly three parameters
     */
    private static String getTargetVersion(String[] params) {
        if (params.length == 3) {
            return params[2];
        }
        return null;
    }

    private void handleEnroll(String[] params) throws MobiControlDetailedException, DeviceOperationException {
        Optional<String> currentCorpId = enrollmentState.getCorpId();
        // The comparison ignores case, so "ABC" after "abc" is rejected. DeviceOperationException
        // reaches execute's first catch, which only logs, with no failure report and no state
        // reset.
        if (currentCorpId.isPresent() && currentCorpId.get().equalsIgnoreCase(params[1])){
            throw new DeviceOperationException("Re-enrollment failed, device already registered with same corpId.");
        }

        String corpId = params[1];
        // For enrollment, the version argument is the device build fingerprint returned by
        // getCorpId, not a value from params.
        applyFotaVersion(getCorpId(), corpId);
        // Runs only after the policy call succeeded, so a failed enroll leaves the stored corp id
        // and status unchanged.
        markProcessing(corpId);
    }

    private void handleUpgrade(String [] params) throws MobiControlDetailedException {
        Optional<Integer> status = enrollmentState.getStatus();
        // PROCESSING, which handleEnroll stores, or no status at all is rejected; the target
        // version is saved only after the policy call succeeds.
        if (status.isPresent() && status.get() == EnrollmentState.ENROLLED.getCode()) {
            String corpId = params[1];
            String targetVersion = getTargetVersion(params);
            applyFotaVersion(targetVersion, corpId);
            reportTargetVersion(targetVersion);
        } else {
            throw new MobiControlDetailedException("E-FOTA not enrolled or already in progress");
        }
    }

    private void dispatchAction(JalrorelAction action, String [] params)
            throws MobiControlDetailedException, DeviceOperationException {
        switch (action) {
            case ENROLL:
                handleEnroll(params);
                break;
            case UPGRADE:
                handleUpgrade(params);
                break;
            case UNKNOWN:
            default:
                // The "unknown" action text and any unrecognized action land here. The resulting
                // exception takes execute's reporting path, where handleEnrollFailure does nothing
                // for UNKNOWN.
                throw new MobiControlDetailedException(String.format("Unsupported action %s", action));
        }
    }
    private void reportFailure(String corpId) {
        statusReporter.reportStatusForCorpId(FotaUpdateStatus.STATUS_UPDATE_FOTA_COMMAND_FAILED, corpId);
    }

    private void applyFotaVersion(String targetVersion, String corpId) throws MobiControlDetailedException {
        LOG.debug("corpId = {}, targetVersion = {}",corpId, targetVersion);
            boolean upgraded = restrictionPolicy.setAllowedFOTAVersion(targetVersion, buildCorpBundle(corpId));
            // A false result becomes MobiControlDetailedException, so execute reports the failure.
            // An upgrade with only two parameters passes a null version.
            if (!upgraded) {
                throw new MobiControlDetailedException("Samsung E-FOTA api result false");
            }
    }
    private void reportTargetVersion(String targetVersion) {
        // A missing version is stored as "latest", matching the null handed to the policy for a
        // two-parameter upgrade.
        if (targetVersion == null) {
            enrollmentState.setTargetVersion("latest");
        } else {
            enrollmentState.setTargetVersion(targetVersion);
        }
    }

    private void markProcessing(String corpId) {
        enrollmentState.setCorpId(corpId);
        enrollmentState.setStatus(EnrollmentState.PROCESSING.getCode());
    }

    private static void checkMinParams(String [] params) throws DeviceOperationException {
        if (params.length < 2) {
            throw new DeviceOperationException("Invalid params not enough parameters");
        }
    }
    private void checkOtaAllowed()  throws MobiControlDetailedException {
        if (!restrictionPolicy.isOTAUpgradeAllowed())
            throw new MobiControlDetailedException("OTA Upgrade is disabled");
    }

    String getCorpId() {
        return DeviceBuildInfo.getBuildFingerprint();
    }
    @Override
    public ScriptResult execute(String[] params) {
        try {
            // The count is checked first, so fewer than two parameters fails with only a log
            // entry. This guarantees params[1] exists when the second catch reads it.
            checkMinParams(params);
            checkOtaAllowed();
            JalrorelAction action = JalrorelAction.fromAction(params[0]);
            dispatchAction(action, params);

        } catch (DeviceOperationException e) {
            LOG.error("Parse Exception ", e);
            return ScriptResult.FAILED;
        } catch (SecurityException | MobiControlDetailedException e) {
            LOG.error("jalrorel exception ", e);
            handleEnrollFailure(params);
            // The failure status goes out with params[1], the corp id from the command, whatever
            // the action.
            reportFailure(params[1]);
            return ScriptResult.FAILED;
        }
        return ScriptResult.OK;
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.agentWipe"))
    protected void unenroll() {
        // With no stored corp id, the method returns before the try, so applyFirmwareRecovery is
        // not called.
        if (!enrollmentState.getCorpId().isPresent()) {
            return;
        }

        LOG.debug("begin");
        try {
            boolean statusOk = restrictionPolicy.setAllowedFOTAVersion(null, null);
            if (statusOk) {
                messageSender.sendMessage(DsMessage.create(context.getString(FotaResourceIds.unenrollSuccessMessage), LogEventType.CUSTOM_MESSAGE,
                        LogLevel.INFO));
                enrollmentState.clear();
            } else {
                // A false result is thrown into this method's own catch so it shares the
                // error-message path with SecurityException.
                throw new MobiControlDetailedException(String.format("Samsung E-FOTA api result = %s",
                        statusOk));
            }
        } catch (SecurityException | MobiControlDetailedException e) {
            LOG.error("Exception caught while un enrolling", e);
            messageSender.sendMessage(DsMessage.create(context.getString(FotaResourceIds.unenrollFailureMessage), LogEventType.DEVICE_ERROR,
                    LogLevel.ERROR));
        } finally {
            // Runs on success and on a caught failure alike, whenever a corp id was stored.
            completionCallback.applyFirmwareRecovery(true);
        }
        LOG.debug("end");
    }

    private enum JalrorelAction {
        UNKNOWN("unknown"),
        ENROLL("enroll"),
        UPGRADE("upgrade");

        private String action;
        JalrorelAction(String act) {
            this.action = act;
        }

        /**
         * Matches the action text ignoring case. Anything else, including null, for which
         * equalsIgnoreCase returns false, gives UNKNOWN.
         */
        public static JalrorelAction fromAction(String action) {
            for(JalrorelAction act : JalrorelAction.values()) {
                if (act.action.equalsIgnoreCase(action)) {
                    return act;
                }
            }
            return UNKNOWN;
        }
    }
}
