package agent.messaging;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AdminModeManager;

import app.messagebus.Message2;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import afw.cope.CopeService;

/**
 * Forwards agent state changes to the COPE agent through the {@link CopeService}.
 */
@Subscriber
public class CopeStatusBroadcaster {

    private final CopeService broadcastSender;
    private final CopeActionExecutor executor;
    private final AdminModeManager adminModeManager;

    /**
     * Creates new instance of the broadcaster.
     *
     * @param broadcastSender the {@link CopeService} to broadcast to
     * @param executor executes actions relevant to the Cope agent
     */
    @Inject
    public CopeStatusBroadcaster(
            CopeService broadcastSender,
            CopeActionExecutor executor,
            AdminModeManager adminModeManager) {
        this.broadcastSender = broadcastSender;
        this.executor = executor;
        this.adminModeManager = adminModeManager;
    }

    /**
     * The admin mode is read when the task runs on the COPE thread, not when the switch event
     * arrived.
     */
    private void publishAdminModeState() {
        String adminModeState = (adminModeManager.isAdminMode())
                ? "adminModeOn"
                : "adminModeOff";
        // Only the on or off state string is sent, as the action under a fixed destination.
        broadcastSender.canHandle(Message2.forDestinationAndAction(
                "net.quaritor.mobicontrol.COPE_ADMIN_MODE_STATE",
                adminModeState));
    }

    private void postAdminModeState() {
        // Every post method queues the publish through runOnCopeThread, so building and sending
        // happen on that thread.
        broadcastSender.runOnCopeThread(this::publishAdminModeState);
    }

    private void publishConnectionState(Message2 message) {
        // Only the action of the incoming message is forwarded; its other content is dropped.
        broadcastSender.canHandle(Message2.forDestinationAndAction(
                "net.quaritor.mobicontrol.COPE_CONNECTION_STATE",
                message.getAction()));

    }
    private void postConnectionState(Message2 message) {
        // The message is captured in the lambda, and its action is read only when the task runs.
        broadcastSender.runOnCopeThread(() -> publishConnectionState(message));
    }

    private void publishErrorReceived() {
        // Only the destination is sent, with no action.
        broadcastSender.canHandle(Message2.forDestination(
                "net.quaritor.mobicontrol.ERROR_MESSAGE_RECEIVED"));
    }

    private void postErrorReceived() {
        broadcastSender.runOnCopeThread(this::publishErrorReceived);
    }

    private void publishSnapshotSent(Message2 message) {
        broadcastSender.canHandle(Message2.forDestinationAndAction(
                "net.quaritor.mobicontrol.COPE_SNAPSHOT_SENT",
                message.getAction()));
    }

    private void postSnapshotSent(Message2 message) {
        broadcastSender.runOnCopeThread(() -> publishSnapshotSent(message));
    }

    /**
     * Sends the current admin mode when the mode is switched.
     */
    @Subscriptions(@Subscription("net.quaritor.mobicontrol.admin.progress.MODE_SWITCH"))
    public void onModeSwitch() {
        // Every subscription first goes through executor.applyCopeAction; the executor decides
        // whether the post happens.
        executor.applyCopeAction(this::postAdminModeState);
    }

    /**
     * Forwards the connection state to the COPE agent.
     *
     * @param msg a message containing the connection state
     */
    @Subscriptions(@Subscription(value = "net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED"))
    public void onConnectionStateChanged(Message2 msg) {
        executor.applyCopeAction(() -> postConnectionState(msg));
    }

    /**
     * Notifies the Cope agent that an error message was received.
     * @param msg the error message received by the handler.
     */
    @Subscriptions(@Subscription(value = "net.quaritor.mobicontrol.ERROR_MESSAGE_RECEIVED"))
    public void onErrorMessageReceived(Message2 msg) {
        // The received message is not used; every error event produces the same notification.
        executor.applyCopeAction(this::postErrorReceived);
    }

    /**
     * Notifies the Cope agent that a snapshot message was sent.
     * @param msg the snapshot message sent by the device.
     */
    @Subscriptions(@Subscription(value = "net.quaritor.mobicontrol.SNAPSHOT_SENT"))
    public void onSnapshotSent(Message2 msg) {
        executor.applyCopeAction(() -> postSnapshotSent(msg));
    }
}
