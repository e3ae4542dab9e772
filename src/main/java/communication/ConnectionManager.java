/*
 * Tracks the device's link to a deployment server and turns connected, connecting and disconnected
 * callbacks into stored timestamps, message-bus notifications, event-log entries and audit
 * records. The three listener callbacks only queue work on a single-threaded executor, so the
 * handlers run one at a time, in arrival order, off the caller's thread. The current server is
 * kept in a volatile field that those handlers write and getConnection reads from any thread. The
 * connected host name is saved on connect so the disconnect audit record can name the server, and
 * it is reset to an empty string afterwards.
 */
package communication;

import com.google.common.base.Optional;

import app.schedule.SystemClock2;

import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;

import net.quaritor.mobicontrol.preconditions.Preconditions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.MessageDispatchers;

import app.timesync.TimeSyncManager;

import comm.messages.ConnectionListener;

import audit.AuditSink;
import audit.AuditEvent;
import audit.AuditEventType;
import audit.AuditOutcome;

import app.netinfo.ConnectivityState;

import app.accounts.DeploymentServer;
import app.accounts.ConnectionSettings2;

import app.agent.EnrollmentManager;

import app.messagebus.MessageBus;
import app.messagebus.MessageBundle;
import app.messagebus.Message2;

import strings.StringRetriever;
import strings.StringKey;

import eventlog.EventLogEntry;
import eventlog.EventLogType;

public class ConnectionManager implements ConnectionListener, ConnectionInfoProvider {

    private static final Logger logger = LoggerFactory.getLogger(ConnectionManager.class);

    private final StringRetriever connectionStateProvider;
    private final TimeSyncManager timeZoneProvider;
    private final EnrollmentManager enrollmentChecker;
    private final MessageBus broadcaster;
    private final ConnectionSettings2 connectionTimeStore;
    private final SystemClock2 clock;
    private final ConnectivityState networkTypeProvider;
    private final ExecutorService executor;
    private final AuditSink eventLog;

    /**
     * Set on connected and cleared on connecting; handleDisconnected leaves it alone, so after a
     * disconnect getConnection still returns the last connected server.
     */
    private volatile Optional<DeploymentServer> connection = Optional.absent();

    @Inject
    public ConnectionManager(
            StringRetriever connectionStateProvider,
            TimeSyncManager timeZoneProvider,
            EnrollmentManager enrollmentChecker,
            MessageBus broadcaster,
            ConnectionSettings2 connectionTimeStore,
            SystemClock2 clock,
            ConnectivityState networkTypeProvider,
            AuditSink eventLog) {

        this.connectionStateProvider = connectionStateProvider;
        this.timeZoneProvider = timeZoneProvider;
        this.enrollmentChecker = enrollmentChecker;
        this.broadcaster = broadcaster;
        this.connectionTimeStore = connectionTimeStore;
        this.clock = clock;
        this.networkTypeProvider = networkTypeProvider;

        // One worker thread means that a connecting event queued before a connected event is
        // handled first, so a stale connecting event cannot overwrite the connected state.
        this.executor = Executors.newSingleThreadExecutor(command -> {
            return new Thread(command, "comm-connection-handler");
        });

        this.eventLog = eventLog;
    }

    private void handleConnected(DeploymentServer connectedServer) {
        // Timestamp connected event
        final long connectedTime = clock.now();
        logger.debug("Time of device connection: {}", connectedTime);
        logger.debug("Network connection type at the time of device connection: {}", networkTypeProvider.getConnectionType());
        // Stores the connect time that handleDisconnected later compares against the last
        // disconnect time when it decides whether to record a new disconnect time.
        connectionTimeStore.setLastConnectedTime(connectedTime);

        connectionTimeStore.clearLastDisconnectedTime();

        connection = Optional.of(connectedServer);

        // When the device is not configured, it sends an enrolling notice instead of the connected
        // state change and event-log entry. The host name and audit record below are written in
        // both cases.
        if (enrollmentChecker.isConfigured()) {
            broadcastStateChange(connectedServer.toAddressString(), "connected");

            String message = connectionStateProvider.formatString(StringKey.DEVICE_IS_CONNECTED, connectedServer.getHost());
            logEvent(message);
        } else {
            logger.info("sending enrolling notification");
            broadcaster.publish(Message2.forAction("net.quaritor.mobicontrol.CONNECTION_ENROLLING"), MessageDispatchers.safeDispatcher());
        }

        String servername = connectedServer.getHost();
        connectionTimeStore.setConnectedHostName(servername);
        eventLog.log(new AuditEvent(
                new Date(),
                AuditEventType.INITIATION_OR_TERMINATION_OF_TRUSTED_CHANNEL,
                AuditOutcome.SUCCESS,
                "Established secure connection to server: " + servername));
    }

    private void processConnected(DeploymentServer connectedServer) {
        logger.debug("onConnected, start");
        Preconditions.actIfNotNull(connectedServer, server -> handleConnected(server));
        logger.debug("onConnected, end");
    }

    private void handleConnecting(DeploymentServer connectingServer) {
        // Clearing the server makes getConnection report nothing while a new connection is being
        // set up.
        connection = Optional.absent();
        broadcastStateChange(connectingServer.toAddressString(), "connecting");

        String message = connectionStateProvider.formatString(StringKey.DEVICE_IS_CONNECTING, connectingServer.getHost());
        logEvent(message);
    }

    private void processConnecting(DeploymentServer connectingServer) {
        logger.debug("onConnecting, start");
        Preconditions.actIfNotNull(connectingServer, server -> handleConnecting(server));
        logger.debug("onConnecting, end");
    }

    private void handleDisconnected() {
        logger.debug("onDisconnected, start");
        // Record disconnected event time only if the previous connection state was
        // CONNECTED, not CONNECTING.
        final long disconnectTime = clock.now();
        logger.debug("Time of transition to ACTION_DISCONNECTED state: {}", disconnectTime);
        // A disconnect time is recorded only when the last connect is newer than the last
        // disconnect. For example, with lastConnected 5000 and lastDisconnected 3000 the check
        // passes and the disconnect time is stored. A second disconnect with no connect in between
        // then sees a disconnect time newer than 5000 and keeps the first one.
        if (connectionTimeStore.getLastConnectedTime() > connectionTimeStore.getLastDisconnectedTime()) {
            logger.debug("Prior state was ACTION_CONNECTED not ACTION_CONNECTING; updating lastDisconnectedTime");
            connectionTimeStore.setLastDisconnectedTime(disconnectTime);
        }

        // A disconnect carries an empty address because no server applies.
        broadcastStateChange("", "disconnected");

        String message = connectionStateProvider.getString(StringKey.DEVICE_IS_DISCONNECTED);
        logEvent(message);

        String serverName = connectionTimeStore.getConnectedHostName();
        eventLog.log(new AuditEvent(
                new Date(),
                AuditEventType.INITIATION_OR_TERMINATION_OF_TRUSTED_CHANNEL,
                AuditOutcome.SUCCESS,
                "Terminated secure connection to server: " + serverName));
        // After the reset, a later disconnect with no connect in between writes an audit record
        // with an empty server name.
        connectionTimeStore.setConnectedHostName("");
        logger.debug("onDisconnected, end");
    }

    @Override
    public Optional<DeploymentServer> getConnection() {
        return connection;
    }

    @Override
    public void onDisconnected(Exception e) {
        // The exception is not passed on; every disconnect takes the same path regardless of its
        // cause.
        executor.submit(() -> handleDisconnected());
    }

    @Override
    public void onConnecting(DeploymentServer connectingServer) {
        executor.submit(() -> processConnecting(connectingServer));
    }

    @Override
    public void onConnected(DeploymentServer connectedServer) {
        executor.submit(() -> processConnected(connectedServer));
    }

    public void logEvent(String message) {

        MessageBundle b = new MessageBundle();

        // If the time-sync manager throws IllegalStateException, the entry falls back to the JVM
        // default time zone instead of failing to log.
        TimeZone tz;
        try {
            tz = timeZoneProvider.getTimeZone();
        } catch (IllegalStateException e) {
            logger.debug("Failed to get time zone for event log, falling back to the default: {}", e.getMessage());
            tz = TimeZone.getDefault();
        }

        // The entry is stamped with the wall clock from System.currentTimeMillis, not the injected
        // clock used for the connection times.
        b.put("message", new EventLogEntry(EventLogType.EVENT_LOG_INFO, new Date(System.currentTimeMillis()), tz, message));

        // The entry travels under the "message" key with no state argument, and it goes out
        // through send rather than the broadcast used for state changes.
        Message2 msg = Message2.withData("net.quaritor.mobicontrol.ADD_LOG_EVENT", null, b);
        broadcaster.send(msg);
    }

    public void broadcastStateChange(String address, String state) {
        MessageBundle result = new MessageBundle();
        // Receivers read the server address under "Server". The state word ("connected",
        // "connecting" or "disconnected") is the second argument of withData.
        result.putString("Server", address);

        logger.info("sending state change notification {}", state);
        broadcaster.broadcast(Message2.withData("net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED", state, result), MessageDispatchers.safeDispatcher());
    }
}
