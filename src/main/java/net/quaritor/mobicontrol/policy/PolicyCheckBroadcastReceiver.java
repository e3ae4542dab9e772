/*
 * Drives the alarm loop for one PolicyChecker. Each time its broadcast arrives, it checks whether
 * device admin is active and the policy is accepted, asks the user to act if the policy is not
 * accepted, and then arms the next alarm. Timing comes from the checker's PolicyScheduler, which
 * is reset when no action is needed and left unreset when the user is asked. The intent built at
 * construction carries the checker's action and the package category, so it matches the filter the
 * registrar installs.
 */
package net.quaritor.mobicontrol.policy;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import strings.ContextWrapperHolder;
import strings.StringRetriever;
import strings.StringKey;

import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.broadcastreceiver.BroadcastReceiverWrapper;

import eventlog.EventLogger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.policycheck.PolicyChecker;
import app.policycheck.PolicyScheduler;
import app.policycheck.UserActionException;

/**
 * On each scheduled check, asks the user for action if the policy was not accepted
 * and schedules the next check.
 */
public class PolicyCheckBroadcastReceiver extends BroadcastReceiverWrapper {

    /**
     * Length of the delivery window passed to setWindow, so the system may deliver the alarm up to
     * five seconds after the target time.
     */
    private static final long FIVE_SECONDS = 5 * 1000L;
    private static final Logger LOGGER = LoggerFactory.getLogger(PolicyCheckBroadcastReceiver.class);

    private final AlarmManager alarmManager;
    private final PolicyChecker policyChecker;
    private final DeviceAdministrationManager deviceAdministrationManager;
    private final EventLogger eventJournal;

    private final Intent schedulingIntent;
    private final PolicyScheduler policyScheduler;

    public PolicyCheckBroadcastReceiver(AlarmManager alarmManager, PolicyChecker policyChecker, DeviceAdministrationManager deviceAdministrationManager,
                                        EventLogger eventJournal) {
        this.alarmManager = alarmManager;
        this.policyChecker = policyChecker;
        this.deviceAdministrationManager = deviceAdministrationManager;
        this.eventJournal = eventJournal;
        this.schedulingIntent = getIntent(policyChecker);
        this.policyScheduler = policyChecker.getScheduler();
    }

    /**
     * Logs and swallows UserActionException, so a failed prompt does not stop onProcess from
     * scheduling the next check.
     */
    private void checkAndRequestUserAction(StringRetriever stringRetriever) {
        try {
            checkAndRequestUserActionInternal(stringRetriever);
        } catch (UserActionException e) {
            LOGGER.debug("- error - User action request failed", e);
        }
    }

    private void checkAndRequestUserActionInternal(StringRetriever stringRetriever) throws UserActionException {
        // Avoids a duplicate dialog and a second warning event while an earlier request is still
        // pending. The event log entry is written only when a new request is added.
        if (policyChecker.isUserActionPending()) {
            LOGGER.debug("Policy {} was not accepted, but already showing the dialog.", policyChecker.getAction());
        } else {
            LOGGER.debug("Policy {} was not accepted, showing the dialog.", policyChecker.getAction());
            eventJournal.logWarning(stringRetriever.get(StringKey.EVENTLOG_SEC_POLICY_FAILED));
            policyChecker.addPendingAction(stringRetriever);
        }
    }

    /**
     * The category must match the one in PolicyCheckReceiverRegistrar.createIntentFilter, or the
     * alarm broadcast would not reach this receiver.
     */
    private static Intent getIntent(PolicyChecker policyChecker) {
        Intent intent = new Intent(policyChecker.getAction());
        intent.addCategory("net.quaritor.mobicontrol");
        return intent;
    }

    @Override
    public void onProcess(Context context, Intent intent) {

        // Without an active device admin the check is skipped and the interval reset, but the next
        // alarm is still scheduled below, so checks continue until admin becomes active.
        if (!deviceAdministrationManager.isAdminActive()) {
            LOGGER.debug("Device Admin is not active, skipping policy check.");
            policyScheduler.resetInterval();
        } else if (policyChecker.isPolicyAccepted()) {
            LOGGER.debug("Policy {} was accepted.", policyChecker.getAction());
            policyScheduler.resetInterval();
        } else {
            // This is the only branch where the interval is not reset: admin is active but the
            // policy is not accepted, so the user is asked to act.
            checkAndRequestUserAction(new ContextWrapperHolder(context));
        }

        // Scheduling runs after every branch, and any exception is logged rather than thrown. A
        // failure here therefore leaves this checker with no next alarm from this receiver.
        try {
            LOGGER.debug("Sheduling next run");
            scheduleNextCheck(context);
        } catch (Exception e) {
            LOGGER.error("Unable to schedule the next policy check", e);
        }
    }

    /**
     * Package-visible so the registrar can arm the first alarm right after registration.
     */
    void scheduleNextCheck(Context context) {
        // Request code 0 with an intent that differs only by action gives one PendingIntent per
        // checker. FLAG_CANCEL_CURRENT replaces any pending one for that action, FLAG_ONE_SHOT
        // allows a single send, and FLAG_IMMUTABLE stops senders from filling in the intent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, schedulingIntent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // ELAPSED_REALTIME counts from boot and does not wake the device, so getNextTime must be
        // on that clock. A sleeping device gets the alarm when it next wakes.
        alarmManager.setWindow(AlarmManager.ELAPSED_REALTIME, policyScheduler.getNextTime(), FIVE_SECONDS, pendingIntent);
    }

}
