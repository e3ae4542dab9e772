/*
 * Turns incoming LocationMsg commands into location work and sends the resulting fixes back out as
 * LocationMsg messages. Command 4 starts a one-shot LocationRequestTimer whose result is logged to
 * the event log and sent; command 5 starts TrackingLocationListener, whose fixes are sent at once
 * while connected and buffered otherwise; command 6 stops tracking. Bus messages handled in
 * receive keep the connected and deviceReady flags and decide when the buffer is flushed or
 * dropped.
 */
package app.location;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.MessageDeliveryException;
import app.messagebus.MessageReceiver;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import comm.messages.LocationMsg;
import comm.messages.LogEventType;

import com.google.inject.Inject;
import com.google.inject.Provider;

import ds.message.BusMessageFactory;

import eventlog.EventLogger;

import geofence.LocationFix;

import strings.StringKey;
import strings.StringRetriever;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

import net.quaritor.comm.handlers.MessageHandlerBase;
import net.quaritor.mobicontrol.preconditions.Preconditions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This handler deals with the {@code LocationMsg} messages and decides what
 * to do with them (how to handle them).
 *
 */
@Subscriptions({
        @Subscription("net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY"),
        @Subscription("net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED")
})
public class LbsMessageHandler extends MessageHandlerBase<LocationMsg> implements MessageReceiver {

    private final StringRetriever stringRetriever;
    private final BusMessageFactory messageFactory;

    // Tracking fixes held while not connected, in arrival order; emptied by start, stop, reset,
    // flush and a disconnect message.
    private final List<LocationEvent> pendingLocations = new ArrayList<>();
    private final ProviderFilter providerFilter;
    private final EventLogger eventLogger;
    private final LocationRequestTimer timeoutListener;
    private final TrackingLocationListener gpsTracker;

    private static final Logger LOG = LoggerFactory.getLogger(LbsMessageHandler.class);
    // Set only between startTracking and stopTracking or the tracker's reset; a device-ready
    // message flushes the buffer only while it is set.
    private boolean deviceReady;
    // Exactly "connected" in a CONNECTION_STATE_CHANGED message makes this true; any other value
    // makes it false.
    private boolean connected;

    /**
     * Creates instance of the class.
     *
     * @param stringRetriever string retriever implementation (translates keys into strings).
     * @param messageFactory  factory of the out-bound messages.
     * @param providerFilter  tells whether a location provider counts as GPS.
     */
    @Inject
    public LbsMessageHandler(StringRetriever stringRetriever,
                             BusMessageFactory messageFactory,
                             ProviderFilter providerFilter,
                             Provider<LbsProvider> lbsProvider,
                             EventLogger eventLogger,
                             MessageBus bus,
                             ScheduledExecutorService executorServiceProvider) {
        super(bus);
        this.stringRetriever = stringRetriever;
        this.messageFactory = messageFactory;
        this.providerFilter = providerFilter;
        this.eventLogger = eventLogger;
        this.deviceReady = false;

        // Timed results pass through onLocation, which logs the status before sending.
        timeoutListener = new LocationRequestTimer(lbsProvider.get(), executorServiceProvider, this::onLocation);
        gpsTracker = new TrackingLocationListener(lbsProvider.get(), new AbstractLocationListener() {
            @Override
            public void onLocationEvent(LocationEvent event) {
                // While connected each fix is sent at once; otherwise it is buffered unless it
                // repeats the coordinates of the last buffered one.
                if (connected) {
                    sendLocation(event);
                } else if ((event.getLocation() != null) && !isSameAsLast(event.getLocation())) {
                    pendingLocations.add(event);
                }
            }

            @Override
            void onReset() {
                deviceReady = false;
                pendingLocations.clear();
            }
        });
    }

    // Compares only with the newest buffered fix, by exact bit pattern of latitude and longitude:
    // buffering A, B, A keeps all three, while A, A keeps one.
    private boolean isSameAsLast(LocationFix currentLocation) {
        LocationFix lastLocation = null;

        if (!pendingLocations.isEmpty()) {
            lastLocation = pendingLocations.get(pendingLocations.size() - 1).getLocation();
        }

        return (lastLocation != null) && Double.doubleToRawLongBits(lastLocation.getLatitude2()) == Double.doubleToRawLongBits(currentLocation.getLatitude2()) && Double.doubleToRawLongBits(lastLocation.getLongitude2()) == Double.doubleToRawLongBits(currentLocation.getLongitude2());
    }

    private void onLocation(LocationEvent event) {
        logLocationStatus(event);
        sendLocation(event);
    }

    // The disabled-provider warning is logged on its own; then exactly one of timeout, network
    // off, located by GPS or located by network follows.
    private void logLocationStatus(LocationEvent event) {
        if (!event.isProviderEnabled()) {
            logWarning(StringKey.EVENTLOG_ACTION_GPS_OFF);
        }

        LocationFix location = event.getLocation();
        if (location == null) {
            logWarning(StringKey.EVENTLOG_ACTION_LOCATION_TIMEOUT);
        } else if (location.getProvider3() == null) {
            logWarning(StringKey.EVENTLOG_ACTION_NETWORK_OFF);
        } else {
            if (providerFilter.isProviderAvailable(location.getProvider3())) {
                logEvent(StringKey.EVENTLOG_ACTION_LOCATED_GPS);
            } else {
                logEvent(StringKey.EVENTLOG_ACTION_LOCATED_NETWORK);
            }
        }
    }


    // Sends in arrival order, then empties the buffer so a later flush cannot resend.
    private void flushPending() {
        for (LocationEvent location : pendingLocations) {
            sendLocation(location);
        }
        pendingLocations.clear();
    }

    private void sendLocation(LocationEvent event) {
        LocationFix currentLocation = event.getLocation();
        
        // A missing fix goes out as a device-error message with the timeout text instead of a
        // location.
        if (currentLocation == null) {
            messageBus.send(messageFactory.createMessage(stringRetriever.getString(StringKey.EVENTLOG_ACTION_LOCATION_TIMEOUT), LogEventType.DEVICE_ERROR));
            LOG.error("location can't be null.");
            return;
        }

        double lat = currentLocation.getLatitude2();
        double lng = currentLocation.getLongitude2();
        double bearing = currentLocation.getBearing2();
        float accuracy = currentLocation.getSpeed2();
        float speed = currentLocation.getAccuracy();

        LOG.info("Position: [( Lat:[{}], Long:[{}], Altitude:[{}], Heading[{}], Speed[{}] )]",
                new Object[]{lat, lng, bearing, accuracy, speed});

        LocationMsg message = new LocationMsg();
        message.setLatitude(lat);
        message.setLongitude(lng);
        message.setAccuracy((float) bearing);
        message.setSpeed(accuracy);
        message.setBearing(speed);

        message.setRequestFlag();

        sendMessage(message);
    }

    // startTimeout subtracts 10000 ms, so a 30000 ms budget gives a 20000 ms timeout; at 10000 or
    // less the executor fires at once.
    private void startTimedLocate(int timeoutMs) {
        timeoutListener.startTimeout(timeoutMs);
    }

    // Clearing first keeps fixes from an earlier session out of the next flush; the tracker caps a
    // duration of zero or over an hour at one hour.
    private void startTracking(int durationMs, int dozeGranularity) {
        this.deviceReady = true;
        pendingLocations.clear();
        gpsTracker.startTracking(durationMs, dozeGranularity);
    }

    // Clearing deviceReady here means a device-ready message arriving later flushes nothing.
    private void stopTracking() {
        this.deviceReady = false;
        gpsTracker.stopTimer();
        pendingLocations.clear();
    }

    /**
     * Handles the received incoming messages. Only {@code LocationMsg} are handled.
     *
     * @param message received
     */
    @Override
    public void handle(LocationMsg message) {
        // The timeout field is the time budget for commands 4 and 5; the destination field becomes
        // the tracker's delivery interval in milliseconds.
        int commandId = message.getCommand();
        int interval = message.getTimeout();
        int distance = message.getDestination();

        if (commandId == 4) {
            logEvent(StringKey.EVENTLOG_ACTION_LOCATE);
            startTimedLocate(interval);
        } else if (commandId == 5) {
            startTracking(interval, distance);
        } else if (commandId == 6) {
            stopTracking();
        } else {
            throw new IllegalArgumentException("Unrecognized LBS command type: " + commandId);
        }
    }

    // Resolves the key once and writes the same text to the event log and the application log.
    void logEvent(StringKey key) {
        String message = stringRetriever.getString(key);
        eventLogger.logInfo(message);
        LOG.info("{}", message);
    }

    void logWarning(StringKey key) {
        String message = stringRetriever.getString(key);
        eventLogger.logWarning(message);
        LOG.warn("{}", message);
    }

    // A device-ready message acts only while tracking is active; otherwise it falls through and
    // matches nothing below.
    @Override
    public void receive(Message2 message) throws MessageDeliveryException {
        if (message.isOfType("net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY") && deviceReady) {
            Preconditions.checkExpression(connected, "when device config message is received, handler should already connected");
            flushPending();
            return;
        }
        
        if (message.isOfType("net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED")) {
            connected = "connected".equals(message.getValue());
            
            // Only exactly "disconnected" drops buffered fixes; other non-connected values keep
            // them.
            if ("disconnected".equals(message.getValue())) {
                pendingLocations.clear();
            }
        }
    }
}
