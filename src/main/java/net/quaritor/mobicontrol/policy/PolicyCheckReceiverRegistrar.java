/*
 * On the post-startup message, creates one PolicyCheckBroadcastReceiver for each policy checker
 * and registers it for that checker's action and category behind an app-scoped permission. It then
 * schedules each receiver's first check at once. After that, each receiver arms its own next alarm
 * from onProcess. All receivers share the alarm manager, device admin manager and event logger
 * held here.
 */
package net.quaritor.mobicontrol.policy;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.content.Context;
import android.content.IntentFilter;

import com.google.inject.Inject;

import app.broadcast.ReceiverRegistrar;
import app.messagebus.Message2;
import app.messagebus.MessageReceiver;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import java.util.Set;

import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;

import eventlog.EventLogger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.policycheck.PolicyChecker;
import app.policycheck.PolicyCheckers;

/**
 * Registers {@link PolicyCheckBroadcastReceiver} for all available {@link PolicyChecker}.
 * Also, schedules their next check.
 */
@Subscriptions(@Subscription("net.quaritor.mobicontrol.lifecycle.post_startup"))
public class PolicyCheckReceiverRegistrar implements MessageReceiver {

    private static final Logger LOGGER = LoggerFactory.getLogger(PolicyCheckReceiverRegistrar.class);

    private final AlarmManager alarmManager;
    private final Context context;
    private final EventLogger eventJournal;
    private final DeviceAdministrationManager deviceAdministrationManager;
    /**
     * Qualified set of checkers; if the set is empty, receive registers nothing and schedules no
     * checks.
     */
    private final Set<PolicyChecker> policyCheckers;
    /**
     * Used only in receive, to register each receiver with its filter and permission.
     */
    private final ReceiverRegistrar pipeline;
    private final String permissionName;

    @Inject
    public PolicyCheckReceiverRegistrar(AlarmManager alarmManager, Context context,
                                        EventLogger eventJournal, DeviceAdministrationManager deviceAdministrationManager, @PolicyCheckers
                                                                                                           Set<PolicyChecker> policyCheckers, ReceiverRegistrar pipeline) {
        this.alarmManager = alarmManager;
        this.context = context;
        this.eventJournal = eventJournal;
        this.deviceAdministrationManager = deviceAdministrationManager;
        this.policyCheckers = policyCheckers;
        this.pipeline = pipeline;

        // Senders of the alarm broadcast must hold this permission. For example, package
        // "com.example.app" gives "com.example.app.permission.RECEIVE_ALARMS".
        permissionName = context.getPackageName() + ".permission.RECEIVE_ALARMS";
    }

    private PolicyCheckBroadcastReceiver createReceiver(PolicyChecker policyChecker) {
        return new PolicyCheckBroadcastReceiver(alarmManager, policyChecker, deviceAdministrationManager, eventJournal);
    }

    /**
     * Static and package-visible. Its category string must stay equal to the one
     * PolicyCheckBroadcastReceiver adds to its intent, or alarms will not match the filter.
     */
    static IntentFilter createIntentFilter(PolicyChecker policyChecker) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(policyChecker.getAction());
        intentFilter.addCategory("net.quaritor.mobicontrol");
        return intentFilter;
    }

    @SuppressLint("VisibleForTests")
    @Override
    public void receive(Message2 message) {
        LOGGER.debug("Message received, destination: {}", message.getDestination());
        for (PolicyChecker policyChecker : policyCheckers) {
            // Every call to receive creates and registers fresh receivers, and nothing here
            // unregisters earlier ones.
            PolicyCheckBroadcastReceiver receiver = createReceiver(policyChecker);
            LOGGER.debug("Created receiver");
            // RECEIVER_EXPORTED lets broadcasts from outside the app reach the receiver, so the
            // permission name is what limits who can send.
            pipeline.registerReceiverWithHandler(context, receiver, createIntentFilter(policyChecker), permissionName, null, Context.RECEIVER_EXPORTED);
            // Arms the first alarm right after registration; later alarms are armed by the
            // receiver itself after each check.
            receiver.scheduleNextCheck(context);
            LOGGER.debug("Registered and scheduled receiver for action: {}", policyChecker.getAction());
        }
        LOGGER.debug("Registered nagger.");
    }

}
