/*
 * Turns service commands into connection, enrollment and wipe actions. start() must be called
 * first, and not on the main thread before the injector is ready, because
 * InjectorAccess.getInjector fails in that case. start() stores the service and executor, fills
 * the @Inject fields, registers this object as a communication listener, makes a first connect
 * attempt and starts the root detector. After that, handleCommand maps each MessageType to a
 * helper. connect only proceeds when a network is present and allowed; otherwise it broadcasts a
 * refusal action. handleCommand, connect and loadConfiguration synchronize on this instance, while
 * stop and send-info-and-unenroll run on the executor.
 */
package net.quaritor.mobicontrol;

import com.google.inject.Inject;
import com.google.inject.Injector;

import app.accounts.ConnectionSettings2;

import app.agent.EnrollmentManager;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.MessageBundle;
import app.messagebus.MessageDispatchers;

import app.wipe.WipeActions;

import app.keystore.RootDetector;

import app.multiuser.MultiUserCheck;

import app.netinfo.ConnectivityState;
import app.netinfo.NetworkBlacklist;

import app.control.MessageType;

import ds.message.BusMessageFactory;
import ds.message.LogLevel;

import comm.messages.LogEventType;

import eventlog.EventLogger;

import communication.CommunicationListener;

import connectivity.ConnectivityChecker;

import strings.StringKey;
import strings.StringRetriever;

import java.util.concurrent.Executor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class direct the service in the appropriate actions based on the received messages.
 */
@SuppressWarnings({"PMD.ExcessiveImports", "PMD.CyclomaticComplexity", "PMD.NPathComplexity", "squid:CallToDeprecatedMethod"})
public class ConnectionController implements CommunicationListener {

    private static final Logger LOG = LoggerFactory.getLogger(ConnectionController.class);
    private static final String BEGIN_MARKER = "- begin";
    private static final String END_MARKER = "- end";

    // Set in start; stop and sendInfoAndUnenroll use it, so they must only be called after start.
    private Executor executor;

    // Written by injectMembers in start, like every @Inject field here, so all of them are null
    // before start. The name is fully qualified because that class shares this class's simple
    // name.
    @Inject
    private communication.ConnectionController connectionManager;
    @Inject
    private EnrollmentManager agentConfig;
    @Inject
    private EventLogger notifier;
    @Inject
    private MessageBus broadcaster;
    @Inject
    private ConnectionSettings2 enrollmentState;
    @Inject
    private ConnectivityState networkMonitor;
    @Inject
    private NetworkBlacklist networkPolicy;
    @Inject
    private MultiUserCheck userChecker;
    @Inject
    private WipeActions statusReporter;
    @Inject
    private RootDetector startupHandler;
    @Inject
    private StringRetriever messageResolver ;
    @Inject
    private ConnectivityChecker configManager;
    @Inject
    private BusMessageFactory notificationSender;

    // Set in start. Its queued messages are removed before each connection attempt and in
    // disconnectAndClear.
    private MobiControlService service;

    // Checks network availability first, then the blacklist, which is skipped when bypassBlacklist
    // is true. For example, with a network up, a blacklisted network and bypassBlacklist true, the
    // service's pending messages are cleared and the connection starts. With no network at all,
    // the no-network action is sent whatever the flag is.
    private synchronized void connect(boolean bypassBlacklist) {

        /* Check if the current network is blacklisted */
        if (networkMonitor.isNetworkAvailable()) {
            if (bypassBlacklist || networkPolicy.isNetworkAllowed()) {
                service.removeMessages();
                LOG.debug("Starting connection");
                connectionManager.connect();
            } else {
                LOG.warn("On blacklisted network, not connecting");
                broadcaster.sendAction("net.quaritor.mobicontrol.SERVICE_BLACKLISTED_NETWORK_CONNECTION");
            }
        } else {
            LOG.warn("No network connectivity");
            broadcaster.sendAction("net.quaritor.mobicontrol.SERVICE_NO_NETWORK_CONNECTION");
        }
    }

    // The && chain short-circuits, so loadConfiguration, which may apply the MC setup, runs only
    // when isMultiUser is true. An error is logged only when isMultiUser is false. For example, if
    // isMultiUser is true but no config is ready, the method returns with no log and no connect.
    private void checkSettingsAndConnect() {
        if(userChecker.isMultiUser() && loadConfiguration() && isAgentReady() && configManager.isConnectionAllowed()) {
            connect(false);
        }else if (!userChecker.isMultiUser()){
            LOG.error("- {}", messageResolver.getString(StringKey.ERROR_NOT_MAIN_USER));
            notifier.logError(messageResolver.getString(StringKey.ERROR_NOT_MAIN_USER));
        }
    }

    // The reconnect-disabled flag is set before the disconnect and the wipe messages, so it is
    // already stored when they go out. The wipe message uses the default dispatcher, and the
    // post-wipe broadcast comes last.
    private void unenroll(boolean notifyAgent) {
        LOG.info("Begin {notifyAgentUnenroll={}}", notifyAgent);
        enrollmentState.setReconnectDisabled(true);
        if (notifyAgent) {
            broadcaster.sendMessage(Message2.forAction("net.quaritor.mobicontrol.migration.SEND_DEVICE_ADMIN_MESSAGE"));
        }
        connectionManager.disconnect();
        broadcaster.sendMessageWithDispatcher(Message2.forAction("net.quaritor.mobicontrol.agentWipe"), MessageDispatchers.defaultDispatcher());
        statusReporter.broadcastPostWipe();

        LOG.info(END_MARKER);
    }

    private boolean isAgentReady() {
        // Either the regular or the COPE configuration counts as ready.
        return agentConfig.isConfigReady() || agentConfig.isCopeConfigReady();
    }

    private void disconnectAndClear() {
        connectionManager.disconnect();
        service.removeMessages();
    }

    private void sendDeviceInfo() {
        broadcaster.postMessage(Message2.forAction("net.quaritor.mobicontrol.SEND_DEVICE_INFO"));
    }

    private void resetAndStop() {
        disconnectAndClear();
        statusReporter.wipeAgent();
    }

    // Runs on the executor, so handleCommand returns without waiting. Inside the task, the device
    // info is sent first, then unenroll notifies the admin, then resetAndStop disconnects again,
    // clears the service messages and wipes the agent.
    private void sendInfoAndUnenroll() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                broadcaster.sendMessage(Message2.forAction("net.quaritor.mobicontrol.SEND_DEVICE_INFO"));
                unenroll(true);
                resetAndStop();
            }
        });
    }

    private void unenrollAgent(final MessageBundle bundle) {
        // A null bundle means the admin is notified. Otherwise the admin is notified unless
        // "suppress-unenroll-admin-msg" is true; for example, a bundle with that key set to true
        // gives unenroll(false).
        final boolean notifyUnenrollDO = (bundle != null) ? !bundle.getBoolean("suppress-unenroll-admin-msg", false) : true;
        unenroll(notifyUnenrollDO);
    }

    // On a blacklisted network it posts a warning log message and the blacklisted action. It then
    // sends DISCONNECT when the network is blacklisted or when the connectivity checker says a
    // disconnect is required.
    private void loadConfig() {
        boolean onBlacklistedNetwork = false;

        /* Check if the current network is blacklisted */
        if (!networkPolicy.isNetworkAllowed()) {
            LOG.warn("Currently on blacklisted network, disconnecting");
            broadcaster.sendMessage(notificationSender.createMessageWithLevel(messageResolver.getString(StringKey.BLACKLISTED_CONNECTION), LogEventType.CUSTOM_MESSAGE, LogLevel.WARN));

            broadcaster.sendAction("net.quaritor.mobicontrol.SERVICE_BLACKLISTED_NETWORK_CONNECTION");

            onBlacklistedNetwork = true;
        }

        if (configManager.isDisconnectRequired() || onBlacklistedNetwork) {
            broadcaster.sendMessage(MessageType.DISCONNECT.asMessage());
        }
    }

    // Applies the MC setup only when the agent is not configured, then reads isConfigured again,
    // so the result reflects the state after that attempt.
    private synchronized boolean loadConfiguration() {
        LOG.debug(BEGIN_MARKER);

        if (!agentConfig.isConfigured()) {
            LOG.debug("Agent is not configured - loading external settings");
            agentConfig.applyMcSetup();
        }

        final boolean isConfigured = agentConfig.isConfigured();
        LOG.debug("End - configured? {}", isConfigured);
        return isConfigured;
    }

    @Override
    public void onDeviceConfigReceived() {
        // do nothing
    }

    // The fields are injected before anything else in this method uses them. The listener is
    // registered before the first connect attempt.
    public void start(MobiControlService service, Executor executor) {
        this.service = service;
        this.executor = executor;
        final Injector injector = InjectorAccess.getInjector();
        injector.injectMembers(this);

        LOG.debug(BEGIN_MARKER);

        connectionManager.addListener(this);
        checkSettingsAndConnect();
        startupHandler.start();

        LOG.debug(END_MARKER);
    }

    // Returns at once; the disconnect, listener removal and detector stop happen later on the
    // executor, in that order.
    public void stop() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                LOG.debug(BEGIN_MARKER);
                connectionManager.disconnect();
                connectionManager.removeListener(ConnectionController.this);
                startupHandler.stop();
                LOG.debug(END_MARKER);
            }
        });
    }

    // bundle may be null; only CONNECT_SILENT and UNENROLL_AGENT read it, and both treat null as
    // the default. Any command not listed is only logged.
    synchronized void handleCommand(MessageType command, MessageBundle bundle) {
        LOG.debug("Begin - {}", command);

        switch (command) {
        case CHECK_SETTINGS_AND_CONNECT:
            checkSettingsAndConnect();
            break;
        case DISCONNECT_AND_ATTEMPT_RECONNECT:
            connectionManager.disconnect();
            checkSettingsAndConnect();
            break;
        case CONNECT_SILENT:
            // The "force" flag becomes bypassBlacklist; if the bundle is missing or has no such
            // key, the blacklist is enforced.
            connect(bundle != null ? bundle.getBoolean("force", false) : false);
            break;
        case DISCONNECT_SILENT:
            disconnectAndClear();
            break;
        case DISCONNECT:
            connectionManager.disconnect();
            break;
        case SEND_DEVICEINFO:
            sendDeviceInfo();
            break;
        case SETTINGS_REQUIRED:
            resetAndStop();
            break;
        case LOAD_CONFIG:
            loadConfig();
            break;
        case UNENROLL_AGENT:
            unenrollAgent(bundle);
            break;
        case SEND_DEVICE_INFO_AND_UNENROLL:
            sendInfoAndUnenroll();
            break;
        default:
            LOG.error("Unsupported service command: {}", command);
            break;
        }
    }
}
