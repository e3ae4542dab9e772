/*
 * Drives device enrollment by sending connect and disconnect commands on a message bus and
 * reacting to the messages that come back. A caller registers listeners with startListening, then
 * calls connect, which picks the DSE, host-name or enrollment-id path. Each path first resets
 * stored connection state, activates the snapshot and disables automatic reconnect, then sends a
 * silent disconnect followed by a silent connect and marks the view as connecting. Replies reach
 * receive, and error results go through handleSyncResult, which sorts them into failure, success,
 * device-id change or auth retry. Subclasses supply the UI reactions through the abstract methods.
 */
package enrollment2;

import app.agent.EnrollmentManager;
import app.accounts.ConnectionSettings;
import app.accounts.ConnectionSettings2;
import app.accounts.ConnectionType;
import app.accounts.DeployServerManager;
import app.accounts.DeploymentServer;
import app.accounts.ServerList;
import app.auth.AuthPreferences;
import app.control.MessageType;
import app.dse.DseEnrollmentService;
import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.MessageDeliveryException;
import app.messagebus.MessageListener;
import app.messagebus.MessageReceiver;
import app.settings.SettingsStorage;
import strings.StringKey;
import strings.StringRetriever;
import toast.ToastManager;
import app.util2.StringUtils;
import commands.AgentWipeCommand;
import comm.messages.SyncResult;
import device.snapshot.SnapshotStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@MessageListener
public abstract class BaseEnrollmentController implements MessageReceiver {
    /**
     * Default destinations registered by registerEnrollmentListeners; the constructor that takes a
     * list appends further names after these.
     */
    private static final String[] handledMessageNames = {"net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY", "net.quaritor.mobicontrol.SERVICE_NO_NETWORK_CONNECTION", "net.quaritor.mobicontrol.comm.COMMMGR_ENROLLMENT_FAILED", "net.quaritor.mobicontrol.comm.COMMMGR_ENROLLMENT_MISMATCHED", "net.quaritor.mobicontrol.ERROR_MESSAGE_RECEIVED", "net.quaritor.mobicontrol.AUTH_DIALOG_COMPLETED", "net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED", "net.quaritor.ssl.USER_AUTH_MODE", "net.quaritor.mobicontrol.service.Control"};
    private static final Logger log = LoggerFactory.getLogger(BaseEnrollmentController.class);
    /**
     * Results that isEnrollmentFailure does not count as failures; any other value, null included,
     * is reported as a failed enrollment, so the auth results listed here reach the retry path
     * without also triggering the failure path.
     */
    private static final SyncResult[] nonFailureResults = {SyncResult.SYNC_RESULT_OK, SyncResult.SYNC_ENROLLMENT_OK, SyncResult.SYNC_RESULT_BAD_SNAPSHOT, SyncResult.SYNC_RESULT_AUTH_REQUIRED, SyncResult.SYNC_RESULT_AUTH_SSO_REQUIRED, SyncResult.SYNC_RESULT_AUTH_SSO_OR_LDAP_REQUIRED, SyncResult.SYNC_RESULT_AUTH_SIMPLE_REQUIRED, SyncResult.SYNC_RESULT_AUTH_FAIL, SyncResult.SYNC_RESULT_AUTH_SIMPLE_FAIL, SyncResult.SYNC_ENROLLMENT_DEVICEID_CHANGE, SyncResult.SYNC_ENROLLMENT_ATTESTATION_REQUEST};
    /**
     * Set when user-auth mode starts and cleared on an unenroll command; while true, a dropped
     * connection is not reported as a failed enrollment.
     */
    private boolean configComplete;
    private final List<String> enrollmentListenerNames;
    /**
     * Guards registration so startListening can be called repeatedly; unregistering clears it so a
     * later call registers again.
     */
    private boolean listeningForEnrollment;
    private final MessageBus messenger;
    private final ToastManager messageBus;
    protected final SnapshotStream snapshot;
    private final ConnectionSettings serverSettings;
    private final SettingsStorage settingsStore;
    private final EnrollmentManager deviceStatus;
    private final DeployServerManager serverConfigs;
    private final ConnectionSettings2 connectionSettings;
    private final DseEnrollmentService dseEnroller;
    private final StringRetriever errorMessages;

    protected abstract void notifyEnrollmentFailed(String error);

    protected abstract void onAuthFailed();

    protected abstract void setConnecting(boolean isConnecting);

    /**
     * Delegates first so the list exists and holds the defaults, then appends the extra names;
     * duplicates are kept, so registerListener is called once per entry, even for a repeated name.
     */
    protected BaseEnrollmentController(ToastManager messageBus, MessageBus messenger, SnapshotStream snapshot, ConnectionSettings serverSettings, SettingsStorage settingsStore, EnrollmentManager deviceStatus, List<String> enrollmentListeners, DeployServerManager serverConfigs, ConnectionSettings2 connectionSettings, DseEnrollmentService dseEnroller, StringRetriever errorMessages) {
        this(messageBus, messenger, snapshot, serverSettings, settingsStore, deviceStatus, serverConfigs, connectionSettings, dseEnroller, errorMessages);
        this.enrollmentListenerNames.addAll(enrollmentListeners);
    }

    protected BaseEnrollmentController(ToastManager messageBus, MessageBus messenger, SnapshotStream snapshot, ConnectionSettings serverSettings, SettingsStorage settingsStore, EnrollmentManager deviceStatus, DeployServerManager serverConfigs, ConnectionSettings2 connectionSettings, DseEnrollmentService dseEnroller, StringRetriever errorMessages) {
        this.enrollmentListenerNames = new ArrayList<>();
        this.messageBus = messageBus;
        this.messenger = messenger;
        this.snapshot = snapshot;
        this.serverSettings = serverSettings;
        this.settingsStore = settingsStore;
        this.deviceStatus = deviceStatus;
        this.serverConfigs = serverConfigs;
        this.connectionSettings = connectionSettings;
        this.dseEnroller = dseEnroller;
        this.errorMessages = errorMessages;
        this.enrollmentListenerNames.addAll(Arrays.asList(handledMessageNames));
    }

    /**
     * Unregistering does not check the flag, so calling it when nothing is registered still calls
     * unregisterListener for every name.
     */
    private void registerEnrollmentListeners() {
        log.info("Registering enrollment listeners");
        if (!this.listeningForEnrollment) {
            for (String message : this.enrollmentListenerNames) {
                this.messenger.registerListener(message, this);
            }
            this.listeningForEnrollment = true;
        }
    }

    private void unregisterEnrollmentListeners() {
        log.info("Unregistering enrollment listeners");
        for (String message : this.enrollmentListenerNames) {
            this.messenger.unregisterListener(message, this);
        }
        this.listeningForEnrollment = false;
    }

    /**
     * Only the action "success" clears the connecting state; any other action, including none, is
     * handled as an auth failure.
     */
    private void onAuthDialogCompleted(Message2 message) {
        boolean success = message.matchesAction("success");
        if (success) {
            setConnecting(false);
        } else {
            onAuthFailed();
        }
    }

    /**
     * Listeners are removed before END is sent, so later enrollment messages are no longer routed
     * to this controller.
     */
    private void onDeviceConfigReady(Message2 message) {
        log.debug("Got device config ready {}", message);
        unregisterEnrollmentListeners();
        sendEnrollmentEnd();
    }

    /**
     * A disconnect counts as a failure only when neither the local flag nor the enrollment manager
     * reports the device as configured; any other action is ignored.
     */
    private void onConnectionStateChanged(Message2 message) {
        String state = message.getAction();
        if ("disconnected".equals(state) && !isConfigComplete() && !this.deviceStatus.isConfigured()) {
            log.info("We are disconnected, but the server config is not complete, enrollment failed");
            notifyEnrollmentFailed(this.errorMessages.getString(StringKey.ENROLLMENT_CONNECTION_FAILED));
        }
    }

    private void onErrorMessageReceived(Message2 message) {
        handleSyncResult(SyncResult.fromMessageData(message.getExtraData()));
    }

    private void onNoNetworkConnection() {
        notifyEnrollmentFailed(this.errorMessages.getString(StringKey.NO_CONNECTION));
    }

    private void onUserAuthStart() {
        setConfigComplete(true);
    }

    private static boolean isEnrollmentOk(SyncResult result) {
        return SyncResult.SYNC_ENROLLMENT_OK == result;
    }

    /**
     * Linear scan over nonFailureResults, so a null result matches nothing and returns true.
     */
    public static boolean isEnrollmentFailure(SyncResult result) {
        SyncResult[] nonFailures = nonFailureResults;
        for (SyncResult allowed : nonFailures) {
            if (result == allowed) {
                return false;
            }
        }
        return true;
    }

    private static boolean isDeviceIdChange(SyncResult result) {
        return result == SyncResult.SYNC_ENROLLMENT_DEVICEID_CHANGE;
    }

    /**
     * Same preparation as the connect paths, but it sends only the disconnect, so no new
     * connection is started.
     */
    protected void disconnectSilently() {
        prepareConnection();
        this.messenger.sendMessage(MessageType.DISCONNECT_SILENT.asMessage());
    }

    public void startListening() {
        registerEnrollmentListeners();
    }

    /**
     * The host is saved as the only primary server, built with port 0 by fromAddress; this must
     * come after prepareConnection, whose reset clears all server configs.
     */
    public void connectToHost(EnrollmentModel enrollmentModel) {
        prepareConnection();
        this.deviceStatus.setConnectionFlag(false);
        String serverAddr = enrollmentModel.getEnrollmentId();
        this.serverSettings.setSiteName(enrollmentModel.getSiteName());
        this.serverSettings.setDeviceClass(enrollmentModel.getDeviceClass());
        this.serverSettings.setDeviceName(enrollmentModel.getDeviceName());
        getServerConfigs().saveServers(ConnectionType.PRIMARY, ServerList.of(Arrays.asList(DeploymentServer.fromAddress(serverAddr, 0, false))));
        reconnect();
        setConnecting(true);
    }

    /**
     * If enroll throws, reconnect and setConnecting are skipped, but the stored state has already
     * been reset by prepareConnection.
     */
    public void connectToDse(EnrollmentModel enrollmentModel) throws EnrollmentException {
        log.debug("Attempting to connect to DSE enrollment URL to get DS info");
        prepareConnection();
        this.dseEnroller.enroll(enrollmentModel);
        reconnect();
        setConnecting(true);
        log.debug("Successfully contacted DSE with enrollment URL");
    }

    /**
     * The reset runs a second time after prepareConnection; the enrollment id and connection flag
     * must be stored after it or the reset would wipe them.
     */
    public void connectToServer(EnrollmentModel enrollmentModel) {
        prepareConnection();
        boolean enrollmentFlag = enrollmentModel.isFormatValid();
        String enrollmentId = enrollmentModel.getEnrollmentId();
        resetConnectionState();
        this.serverSettings.setEnrollmentId(enrollmentId);
        this.deviceStatus.setConnectionFlag(enrollmentFlag);
        log.debug("connecting to server: debugMode={}, enrollmentId={}", Boolean.valueOf(enrollmentFlag), enrollmentId);
        reconnect();
        setConnecting(true);
    }

    /**
     * Clears the stored auth type, server configs, server settings, connection keys and auth data,
     * so the next connect starts without credentials or servers from a previous attempt.
     */
    protected void resetConnectionState() {
        this.settingsStore.removeValue(AuthPreferences.authTypeKey);
        getServerConfigs().clearAll();
        getServerSettings().clear();
        getConnectionSettings().clearKeys();
        this.deviceStatus.resetAuthData();
    }

    public void clearDeviceSettings() {
        this.settingsStore.removeValue(AgentWipeCommand.UNENROLLED_FLAG);
    }

    /**
     * Reconnect is disabled so that the disconnect sent next does not trigger an automatic
     * reconnect before the explicit silent connect.
     */
    protected void prepareConnection() {
        resetConnectionState();
        this.snapshot.setActive(true);
        getConnectionSettings().setReconnectDisabled(true);
    }

    protected void onEnrollmentOk() {
    }

    /**
     * Sends the disconnect before the connect so that the new connection starts from a closed one.
     */
    void reconnect() {
        log.debug("we have a connection and we need to kill the connection");
        disconnect();
        this.messenger.sendMessage(MessageType.CONNECT_SILENT.asMessage());
    }

    protected void setConfigComplete(boolean configComplete) {
        this.configComplete = configComplete;
    }

    /**
     * The message stays on screen for 3000 ms.
     */
    public void sendTimedMessage(String message) {
        getMessageBus().showMessage(message, 3000);
    }

    public void disconnect() {
        this.messenger.sendMessage(MessageType.DISCONNECT_SILENT.asMessage());
    }

    /**
     * Checks are ordered, so a model that is both a valid URL and a valid host name goes to DSE,
     * and a host name wins over an enrollment id; if none match, EnrollmentMessageException is
     * thrown before any state is touched.
     */
    public void connect(EnrollmentModel enrollmentModel) throws EnrollmentException {
        if (enrollmentModel.isEnrollmentUrlValid()) {
            connectToDse(enrollmentModel);
        } else if (enrollmentModel.isHostNameValid()) {
            connectToHost(enrollmentModel);
        } else if (enrollmentModel.isEnrollmentIdFlag()) {
            connectToServer(enrollmentModel);
        } else {
            throw new EnrollmentMessageException("Key is neither URL nor host nor enrollment id");
        }
    }

    protected ConnectionSettings getServerSettings() {
        return this.serverSettings;
    }

    protected DeployServerManager getServerConfigs() {
        return this.serverConfigs;
    }

    protected MessageBus getMessenger() {
        return this.messenger;
    }

    protected ConnectionSettings2 getConnectionSettings() {
        return this.connectionSettings;
    }

    public ToastManager getMessageBus() {
        return this.messageBus;
    }

    protected void resetConfigComplete() {
        setConfigComplete(false);
    }

    protected abstract void handleRetryableResult(SyncResult syncResult);

    /**
     * An auth result is first passed to handleRetryableResult, then classified again. For example,
     * a listed auth result is not a failure, not OK and not a device-id change, so it returns
     * canHandled, which is true. SYNC_RESULT_OK falls through to that same branch and returns
     * false unless isAuthResult accepts it. A null result is a failure and uses the default
     * message.
     */
    protected boolean handleSyncResult(SyncResult result) {
        boolean canHandled = false;
        if (SyncResultUtils.isAuthResult(result)) {
            handleRetryableResult(result);
            canHandled = true;
        }
        if (isEnrollmentFailure(result)) {
            // When there is no result, or its message is empty, the generic enrollment-failed
            // string is used instead.
            String errorMessage = result == null ? null : result.getMessage(this.errorMessages);
            if (StringUtils.isNullOrEmpty(errorMessage)) {
                errorMessage = this.errorMessages.getString(StringKey.SERVER_ERR_ENROLLMENT_FAILED);
            }
            // The FAIL broadcast is sent before the subclass is notified, and it carries null data
            // when the result is null.
            getMessenger().sendMessage(new Message2("net.quaritor.mobicontrol.enrollment.FAIL", null, result == null ? null : result.toMessageData()));
            notifyEnrollmentFailed(errorMessage);
            return true;
        } else if (isEnrollmentOk(result)) {
            onEnrollmentOk();
            return true;
        } else if (!isDeviceIdChange(result)) {
            return canHandled;
        } else {
            // Unlike the connect paths, this skips prepareConnection, so stored server settings
            // are kept and only the snapshot is reactivated before reconnecting.
            log.debug("Server sent new enrollment ID, clear snapshot and reconnect");
            this.snapshot.setActive(true);
            reconnect();
            return true;
        }
    }

    /**
     * The first matching branch wins, and messages that match no branch are ignored.
     * USER_AUTH_MODE with the action "start" is tested before the plain USER_AUTH_MODE check, so
     * it sets the flag, while every other action goes to onUserAuthModeChanged. Control messages
     * are handled only for the UNENROLL_AGENT action.
     */
    @Override
    public void receive(Message2 message) throws MessageDeliveryException {
        if (message.hasDestination("net.quaritor.mobicontrol.AUTH_DIALOG_COMPLETED")) {
            onAuthDialogCompleted(message);
        } else if (message.hasDestination("net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY")) {
            onDeviceConfigReady(message);
        } else if (message.hasDestination("net.quaritor.mobicontrol.SERVICE_NO_NETWORK_CONNECTION")) {
            onNoNetworkConnection();
        } else if (message.hasDestination("net.quaritor.mobicontrol.ERROR_MESSAGE_RECEIVED")) {
            onErrorMessageReceived(message);
        } else if (message.hasDestination("net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED")) {
            onConnectionStateChanged(message);
        } else if (message.hasDestinationAndAction("net.quaritor.ssl.USER_AUTH_MODE", "start")) {
            onUserAuthStart();
        } else if (message.hasDestinationAndAction("net.quaritor.mobicontrol.service.Control", MessageType.UNENROLL_AGENT.name())) {
            resetConfigComplete();
        } else if (message.hasDestination("net.quaritor.ssl.USER_AUTH_MODE")) {
            onUserAuthModeChanged();
        }
    }

    protected void onUserAuthModeChanged() {
    }

    protected void sendEnrollmentEnd() {
        getMessenger().sendMessageTo("net.quaritor.mobicontrol.enrollment.END");
    }

    /**
     * When no value is stored for the flag, the result is false.
     */
    public boolean isEnrollmentActive() {
        return this.settingsStore.getValue(AgentWipeCommand.UNENROLLED_FLAG).getBoolean().or(Boolean.FALSE).booleanValue();
    }

    protected boolean isConfigComplete() {
        return this.configComplete;
    }
}
