/*
 * Runs the out-of-contact policy on the device: apply subscribes a message-bus listener to
 * connection-state and pulse messages when the stored policy has actions, each move from connected
 * to disconnected starts the AlveVelManager alarms, and a connected message stops them. The last
 * connected time is kept in AlveVelStorage, so alarms count down from the last sign of contact.
 * Pulses and the first disconnect after a connection refresh it, and rollback resets it to -1.
 * rollback and wipe both stop the alarms and drop the listener; wipe also deletes the stored
 * scripts and the settings section.
 */
package alvevel;

import app.feature.FeatureException;
import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.MessageReceiver;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import strings.StringKey;
import strings.StringRetriever;

import com.google.inject.Inject;

import communication.ConnectionController;

import eventlog.EventLogger;

import net.quaritor.mobicontrol.reporting.FeatureReportService;
import net.quaritor.mobicontrol.reporting.ReportingFeature;

import policy.feature.FeatureType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Processes the "Out of contact settings" policy: while the policy exists, the class listens to the
 * connection state changes and starts the alarms of the {@link AlveVelManager} when the agent
 * becomes disconnected, stopping them when it becomes connected.
 * <p>
 * If policy is not applied, the class stops the "connection detection" mechanism
 */
@Subscriber
public class AlveVelMonitor extends ReportingFeature {
    private static final Logger LOG = LoggerFactory.getLogger(AlveVelMonitor.class);
    /**
     * Must equal AlveVelStorage.NO_CONNECTED_TIME, which the storage returns when nothing is
     * saved.
     */
    private static final long NO_CONNECT_TIME = -1;
    private final MessageBus messageBus;
    private final AlveVelManager alarmManager;
    private final ConnectionController connection;
    private final AlveVelStorage storage;
    private final EventLogger notifier;
    /**
     * Non-null exactly while subscribed; registerListener uses it to avoid subscribing twice.
     */
    private MessageReceiver messageListener;

    /**
     * {@code true} if the last reported state was "connected", or if the listener was registered while disconnected
     */
    private boolean disconnected;
    private final StringRetriever eventLog;

    @Inject
    public AlveVelMonitor(AlveVelManager alarmManager, MessageBus messageBus,
            ConnectionController connection, AlveVelStorage storage,
            EventLogger notifier, StringRetriever eventLog, FeatureReportService reportService) {
        super(reportService, storage);
        this.messageBus = messageBus;
        this.alarmManager = alarmManager;
        this.connection = connection;
        this.storage = storage;
        this.notifier = notifier;
        this.eventLog = eventLog;
    }

    /**
     * When nothing is saved (-1), stores and returns the current wall-clock time, so with no
     * record computeAlarmTime sees about zero disconnected time and the full countdown runs from
     * now.
     */
    private long getLastConnectTime() {
        long lastConnectTime = storage.getLastConnectedTime();
        if (lastConnectTime == NO_CONNECT_TIME) {
            LOG.debug("resetting lastConnectTime to current time.");
            lastConnectTime = recordConnectedTime(false);
        }
        return lastConnectTime;
    }

    /**
     * Example: "connected" stops alarms and sets the flag; the next "disconnected" starts alarms
     * and clears it; a repeated "disconnected" then does nothing. "connecting" neither starts nor
     * stops alarms.
     */
    private void onConnectionStateChanged(String last) {
        if ("disconnected".equals(last) && disconnected) {
            alarmManager.start(storage.getPolicy(), getLastConnectTime(), storage.isResumeOnRebootEnabled());
            LOG.debug("Became disconnected. Starting alarm manager.");
        } else if ("connected".equals(last)) {
            alarmManager.stop();
            LOG.debug("Became connected. Stopping alarm manager.");
        }

        // True only after a "connected" state; any other state, including "connecting", clears it,
        // so a disconnect that follows "connecting" does not start alarms.
        disconnected = "connected".equals(last);
    }

    /**
     * Reads the policy from storage on every call; true only when at least one stored action
     * parsed, because AlveVelStorage drops actions it cannot parse.
     */
    private boolean hasPolicy() {
        AlveVelPolicy policy = storage.getPolicy();
        return policy.getActions() != null && !policy.getActions().isEmpty();
    }

    /**
     * A second call while subscribed returns early. After subscribing it feeds the current state
     * through onConnectionStateChanged; when disconnected it sets the flag first, so alarms start
     * right away, and a state that is neither connected nor disconnected is reported as
     * "connecting".
     */
    private void registerListener() {
        if (messageListener != null) {
            return;
        }
        messageListener = createListener();
        LOG.debug("registering message bus listener: {}", messageListener.hashCode());
        messageBus.registerListener("net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED", messageListener);
        messageBus.registerListener("net.quaritor.mobicontrol.PULSE_MSG_RECEIVED", messageListener);

        String lastStatus = "connecting";
        if (connection.isConnected()) {
            lastStatus = "connected";
        }
        // Checked after isConnected, so "disconnected" wins if both report true.
        if (connection.isDisconnected()) {
            disconnected = true;
            lastStatus = "disconnected";
        }
        onConnectionStateChanged(lastStatus);
    }

    /**
     * Clearing the field lets a later registerListener subscribe again.
     */
    private void unregisterListener() {
        if (messageListener != null) {
            LOG.debug("unregistering the message bus listener: {}", messageListener.hashCode());
            messageBus.unregisterListener("net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED", messageListener);
            messageBus.unregisterListener("net.quaritor.mobicontrol.PULSE_MSG_RECEIVED", messageListener);
            messageListener = null;
        }
    }

    /**
     * Updates a timestamp of the last connect moment of time
     *
     * @param reset if true, the method resets the last connect time
     * @return the stored timestamp
     */
    private long recordConnectedTime(boolean reset) {
        // Both branches persist the value; the result of the save is ignored and the value is
        // returned either way.
        long lastConnectedTime;
        if (reset) {
            lastConnectedTime = NO_CONNECT_TIME;
            LOG.debug("updating last connected time to {}", lastConnectedTime);
            storage.saveLastConnectedTime(lastConnectedTime);
        } else {
            lastConnectedTime = System.currentTimeMillis();
            LOG.debug("updating last connected time to {}", lastConnectedTime);
            storage.saveLastConnectedTime(lastConnectedTime);
        }
        return lastConnectedTime;
    }

    /**
     * In the rollback branch hasPolicy is false, so rollback itself logs nothing and only the OFF
     * event below is written. The final branch changes no state and only logs.
     */
    @Override
    @Subscriptions(@Subscription(action = "apply", value = "net.quaritor.mobicontrol.feature"))
    public void apply() throws FeatureException {
        LOG.debug("AlveVel checking for policy");
        if (hasPolicy()) {
            registerListener();
            notifier.logInfo(eventLog.get(StringKey.EVENTLOG_ACTION_OUT_OF_CONTACT_ON));
        } else if (storage.hasStoredPolicy()) {
            //since policy has been removed
            rollback();
            notifier.logInfo(eventLog.get(StringKey.EVENTLOG_ACTION_OUT_OF_CONTACT_OFF));
        } else {
            LOG.debug("AlveVel: no policy exist");
            notifier.logInfo(eventLog.get(StringKey.EVENTLOG_ACTION_OUT_OF_CONTACT_NOT_APPLIED));
        }
    }

    @Override
    protected FeatureType getPayloadType() {
        return FeatureType.OUT_OF_CONTACT;
    }

    MessageReceiver createListener() {
        return new ConnectionStateReceiver();
    }

    /**
     * Resetting the time to -1 makes a later apply begin a fresh countdown through
     * getLastConnectTime. Alarms stop before the listener is dropped. OFF is logged only while
     * actions are still stored.
     */
    @Override
    @Subscriptions(@Subscription(action = "rollback", value = "net.quaritor.mobicontrol.feature"))
    public void rollback() throws FeatureException {
        LOG.debug("AlveVel: rolling back the policy..");
        recordConnectedTime(true);
        alarmManager.stop();
        unregisterListener();

        if (hasPolicy()) {
            notifier.logInfo(eventLog.get(StringKey.EVENTLOG_ACTION_OUT_OF_CONTACT_OFF));
        }
    }

    /**
     * Unregistering before stopping means no later state message can start the alarms again before
     * storage is cleared.
     */
    @Override
    @Subscriptions(@Subscription("net.quaritor.mobicontrol.agentWipe"))
    public void wipe() throws FeatureException {
        LOG.debug("AlveVel: wiping the policy..");
        unregisterListener();
        alarmManager.stop();
        storage.clearAdvancedSecurity();

        notifier.logInfo(eventLog.get(StringKey.EVENTLOG_ACTION_OUT_OF_CONTACT_OFF));
    }

    /**
     * The actual implementation of the {@link MessageReceiver} interface
     */
    private class ConnectionStateReceiver implements MessageReceiver {
        /**
         * On the first disconnect after a connection the current time is recorded before
         * onConnectionStateChanged reads it, so the countdown starts when contact was lost; each
         * pulse also refreshes the time.
         */
        @Override
        public void receive(Message2 message) {
            //
            // subscribers to the network state notifications.
            //
            if (message.isSameDestination("net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED")) {
                if ("disconnected".equals(message.getAction()) && disconnected) {
                    //
                    // record the connected time
                    //
                    recordConnectedTime(false);
                }

                onConnectionStateChanged(message.getAction());
            } else if (message.isSameDestination("net.quaritor.mobicontrol.PULSE_MSG_RECEIVED")) {
                recordConnectedTime(false);
            }
        }
    }
}
