package app.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import app.control.MessageType;
import app.serial.SerialBuffer;
import app.util2.KeyValueStore;

import comm.messages.LocationMsg;
import comm.messages.MessageHandler;
import comm.messages.LogEventType;
import ds.message.DsNotificationMessage;
import geofence.GeofenceApplyTest;
import ds.message.EventLogMessage;
import eventlog.EventLogType;
import eventlog.EventLogger;
import app.messagebus.MessageBus;

import strings.StringKey;
import strings.StringRetriever;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import net.quaritor.comm.CommMsg;
import net.quaritor.comm.DeploymentServerPeer;
import net.quaritor.comm.handlers.DeviceConfigMessageTest;
import net.quaritor.mobicontrol.AndroidMobiControlService;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The server's locate request (message 35) reaches the location handler over the agent's
 * connection; the device's GPS fix goes back to the server as the location reply.
 */
@RunWith(RobolectricTestRunner.class)
public class LocateMessageTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    /** The server's side of message 35: a locate request with its time budget, and the reply. */
    private static final class ServerLocationMsg extends CommMsg {
        private final int timeoutMs;
        int command;
        double latitude;
        double longitude;

        ServerLocationMsg(int timeoutMs) {
            super(35);
            this.timeoutMs = timeoutMs;
        }

        @Override
        protected boolean writeBody(SerialBuffer buffer) {
            buffer.writeByte(LocationMsg.CMD_LOCATE);
            buffer.writeCount(timeoutMs);
            return true;
        }

        @Override
        protected boolean readBody(SerialBuffer buffer) throws java.io.IOException {
            command = buffer.readByteValue();
            latitude = buffer.readDouble();
            longitude = buffer.readDouble();
            return true;
        }
    }

    /** The server's tracking request (message 35): start (delivery interval in seconds, time budget) or stop. */
    static final class ServerTrackingMsg extends CommMsg {
        private final int command;
        private final int intervalSeconds;
        private final int timeoutMs;

        ServerTrackingMsg(int command, int intervalSeconds, int timeoutMs) {
            super(35);
            this.command = command;
            this.intervalSeconds = intervalSeconds;
            this.timeoutMs = timeoutMs;
        }

        @Override
        protected boolean writeBody(SerialBuffer buffer) {
            buffer.writeByte(command);
            if (command == LocationMsg.CMD_START_TRACKING) {
                buffer.writeCount(intervalSeconds);
                buffer.writeCount(timeoutMs);
            }
            return true;
        }

        @Override
        protected boolean readBody(SerialBuffer buffer) {
            return true;
        }
    }

    @Test
    public void theServersLocateRequestIsAnsweredWithTheDevicesFix() throws Exception {
        shadowOf(agent.application().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        shadowOf(agent.application()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = agent.application().getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        try (DeploymentServerPeer server = new DeploymentServerPeer()) {
            ServiceController<AndroidMobiControlService> service = ServerCheckInTest.connect(agent, server);
            server.send(new ServerLocationMsg(60_000));

            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(43.65);
            fix.setLongitude(-79.38);
            fix.setTime(System.currentTimeMillis());
            // The handler's request registers the GPS listener; the device's fix then reaches it.
            ServerCheckInTest.await(() -> !shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
            shadowOf(locationManager).simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idle();
            ServerLocationMsg reply = server.receive(35, new ServerLocationMsg(0));
            assertEquals(LocationMsg.CMD_LOCATION_REPLY, reply.command);
            assertEquals(43.65, reply.latitude, 1e-9);
            assertEquals(-79.38, reply.longitude, 1e-9);
            service.destroy();
        }
    }

    /**
     * A timed locate whose budget runs out before any fix (the timer keeps 10 s of the budget back):
     * the server hears no location but a device error, the location timeout.
     */
    @Test
    public void aLocateWithoutAFixInItsTimeReportsTheTimeout() throws Exception {
        shadowOf(agent.application().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        shadowOf(agent.application()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(agent.application().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        List<EventLogMessage> events = new CopyOnWriteArrayList<>();
        agent.get(MessageBus.class).subscribe("net.quaritor.mobicontrol.dsNotification.event_log",
                message -> events.add((EventLogMessage) message.getExtras().get(DsNotificationMessage.KEY_MESSAGE)));

        try (DeploymentServerPeer server = new DeploymentServerPeer()) {
            ServiceController<AndroidMobiControlService> service = ServerCheckInTest.connect(agent, server);
            server.send(new ServerLocationMsg(10_500));
            ServerCheckInTest.await(() -> events.stream().anyMatch(e -> e.getMcEventType() == LogEventType.DEVICE_ERROR));
            assertTrue(events.stream().anyMatch(e -> e.getMcEventType() == LogEventType.DEVICE_ERROR
                    && e.getText().toLowerCase().contains("time")));
            service.destroy();
        }
    }

    /**
     * The server's tracking request (message 35, command 5): the device's GPS fixes go to the
     * server at the requested interval; the server's stop (command 6) ends the GPS watch.
     */
    @Test
    public void trackingSendsTheDevicesFixesUntilTheServerStopsIt() throws Exception {
        shadowOf(agent.application().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        shadowOf(agent.application()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = agent.application().getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        try (DeploymentServerPeer server = new DeploymentServerPeer()) {
            ServiceController<AndroidMobiControlService> service = ServerCheckInTest.connect(agent, server);
            server.send(new ServerTrackingMsg(LocationMsg.CMD_START_TRACKING, 1, 65_000));
            ServerCheckInTest.await(() -> !shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());

            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(45.42);
            fix.setLongitude(-75.69);
            fix.setTime(System.currentTimeMillis());
            shadowOf(locationManager).simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idle();
            ServerLocationMsg reply = server.receive(35, new ServerLocationMsg(0));
            assertEquals(LocationMsg.CMD_LOCATION_REPLY, reply.command);
            assertEquals(45.42, reply.latitude, 1e-9);
            assertEquals(-75.69, reply.longitude, 1e-9);

            server.send(new ServerTrackingMsg(LocationMsg.CMD_STOP_TRACKING, 0, 0));
            ServerCheckInTest.await(() -> shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
            service.destroy();
        }
    }

    /**
     * Tracking has its time budget (the request's, less the 5 s the message keeps back): once it has
     * passed, the GPS watch ends without the server's stop.
     */
    @Test
    public void trackingEndsByItselfOnceItsTimeHasPassed() throws Exception {
        shadowOf(agent.application().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        shadowOf(agent.application()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = agent.application().getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        try (DeploymentServerPeer server = new DeploymentServerPeer()) {
            ServiceController<AndroidMobiControlService> service = ServerCheckInTest.connect(agent, server);
            // eight seconds of tracking, a fix a second
            server.send(new ServerTrackingMsg(LocationMsg.CMD_START_TRACKING, 1, 13_000));
            ServerCheckInTest.await(() -> !shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
            ServerCheckInTest.await(() -> shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
            service.destroy();
        }
    }

    /**
     * Tracking while the server connection is down: the fixes the device takes meanwhile are kept,
     * and once it is connected again and the server's configuration has made it ready, they reach
     * the server in the order they were taken.
     */
    @Test
    public void trackingKeepsTheFixesTakenOfflineForTheServerOnceTheDeviceIsReadyAgain() throws Exception {
        shadowOf(agent.application().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        shadowOf(agent.application()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = agent.application().getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MessageBus bus = agent.get(MessageBus.class);
        Object handler = agent.injector()
                .getInstance(Key.get(new TypeLiteral<Map<Integer, MessageHandler<?>>>() { })).get(35);

        try (DeploymentServerPeer server = new DeploymentServerPeer()) {
            ServiceController<AndroidMobiControlService> service = ServerCheckInTest.connect(agent, server);
            server.send(new ServerTrackingMsg(LocationMsg.CMD_START_TRACKING, 1, 65_000));
            ServerCheckInTest.await(() -> !shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());

            bus.sendMessage(MessageType.DISCONNECT.asMessage());
            service.withIntent(ServerCheckInTest.nextServiceCommand(agent, "DISCONNECT")).startCommand(0, 2);
            // the handler hears the connection's state on the bus; each fix it keeps is one more in its list
            ServerCheckInTest.await(() -> !ReflectionHelpers.<Boolean>getField(handler, "connected"));
            List<?> kept = ReflectionHelpers.getField(handler, "pendingLocations");
            shadowOf(locationManager).simulateLocation(GeofenceApplyTest.fix(45.42, -75.69, 0));
            ServerCheckInTest.await(() -> kept.size() == 1);
            // a minute on: the tracking request asks the platform for a fix a minute
            shadowOf(locationManager).simulateLocation(GeofenceApplyTest.fix(45.50, -75.60, 60_000));
            ServerCheckInTest.await(() -> kept.size() == 2);

            bus.sendMessage(MessageType.CHECK_SETTINGS_AND_CONNECT.asMessage());
            service.withIntent(ServerCheckInTest.nextServiceCommand(agent, "CHECK_SETTINGS_AND_CONNECT")).startCommand(0, 3);
            server.accept();
            assertTrue(server.receiveHeader(22).isNotification());
            ServerCheckInTest.await(() -> ReflectionHelpers.<Boolean>getField(handler, "connected"));
            server.send(new DeviceConfigMessageTest.ServerConfigMsg(new KeyValueStore()));
            ServerLocationMsg first = server.receive(35, new ServerLocationMsg(0));
            ServerLocationMsg second = server.receive(35, new ServerLocationMsg(0));
            assertEquals(45.42, first.latitude, 1e-9);
            assertEquals(45.50, second.latitude, 1e-9);
            assertEquals(-75.60, second.longitude, 1e-9);

            server.send(new ServerTrackingMsg(LocationMsg.CMD_STOP_TRACKING, 0, 0));
            ServerCheckInTest.await(() -> shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
            service.destroy();
        }
    }

    /**
     * A timed locate while the device's GPS is switched off: besides the timeout, the agent's event
     * log warns that the GPS is off (the empty result carries the provider's state).
     */
    @Test
    public void aLocateWithTheGpsOffWarnsThatItIsOff() throws Exception {
        shadowOf(agent.application().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        shadowOf(agent.application()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(agent.application().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        String gpsOff = agent.get(StringRetriever.class).getString(StringKey.EVENTLOG_ACTION_GPS_OFF);
        EventLogger eventLog = agent.get(EventLogger.class);

        try (DeploymentServerPeer server = new DeploymentServerPeer()) {
            ServiceController<AndroidMobiControlService> service = ServerCheckInTest.connect(agent, server);
            server.send(new ServerLocationMsg(10_500));
            ServerCheckInTest.await(() -> eventLog.getAll().stream()
                    .anyMatch(entry -> entry.getType() == EventLogType.EVENT_LOG_WARNING && gpsOff.equals(entry.getText())));
            service.destroy();
        }
    }
}
