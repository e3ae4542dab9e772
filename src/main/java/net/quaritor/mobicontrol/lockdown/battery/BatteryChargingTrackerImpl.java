/*
 * Reports the device's battery charge state as lockdown analytics events while a snap home screen
 * is configured. start() registers one receiver for power connect, disconnect and dock broadcasts,
 * then sends a first snapshot. Each later broadcast goes through onBatteryEvent. That method skips
 * a dock event that directly follows a power disconnect; otherwise it reads fresh battery and dock
 * intents, builds a BatteryChargingInfo and sends it. The eventRegistered flag ties these paths
 * together, since snapshots are taken only while the receiver is registered. stop() unregisters
 * the receiver and clears the remembered last action.
 */
package net.quaritor.mobicontrol.lockdown.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.google.inject.Inject;

import app.broadcast.ReceiverRegistrar;

import lockdown.AnalyticsSender;
import lockdown.LockdownEventBuilder;
import lockdown.LockdownEventType;

import app.util2.DateUtils2;

import battery.BatteryChargingInfo;
import battery.BatteryChargingTracker;
import battery.PowerSource;

import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class BatteryChargingTrackerImpl implements BatteryChargingTracker {

    private static final Logger logger = LoggerFactory.getLogger(BatteryChargingTrackerImpl.class);

    private final ReceiverRegistrar receiverRegistrar;
    private final Context context;
    private final AnalyticsSender lockdownAnalyticsEventManager;
    private final LockdownSettingsStore lockdownStorage;
    /**
     * Receiver filter listing the three broadcasts that trigger a new snapshot; the dock event
     * appears here as well as in dockFilter.
     */
    private final IntentFilter powerFilter = new IntentFilter();
    /**
     * This filter and dockFilter are used only to fetch the current battery and dock intents,
     * never to receive broadcasts.
     */
    private final IntentFilter batteryFilter = new IntentFilter();
    private final IntentFilter dockFilter = new IntentFilter();
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            onBatteryEvent(intent);
        }

    };

    /**
     * True between registerReceiver and unregisterReceiver; it stops a second registration, and
     * updateBatteryState does nothing while it is false.
     */
    private boolean eventRegistered;
    /**
     * Action of the previously handled broadcast, or empty after a reset; read only to detect a
     * dock event that arrives right after a power disconnect.
     */
    private String lastAction;

    @Inject
    public BatteryChargingTrackerImpl(final ReceiverRegistrar receiverRegistrar,
                                      final Context context,
                                      final AnalyticsSender lockdownAnalyticsEventManager,
                                      final LockdownSettingsStore lockdownStorage) {
        this.receiverRegistrar = receiverRegistrar;
        this.context = context;
        this.lockdownAnalyticsEventManager = lockdownAnalyticsEventManager;
        this.lockdownStorage = lockdownStorage;
        powerFilter.addAction(Intent.ACTION_DOCK_EVENT);
        powerFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        powerFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        dockFilter.addAction(Intent.ACTION_DOCK_EVENT);
    }

    /**
     * Returns null when no status intent is available, in which case reportBatteryInfo sends
     * nothing.
     */
    private static BatteryChargingInfo buildBatteryInfo(final Intent status, final Intent battery) {
        if (status == null) {
            return null;
        }

        final int level = status.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        final int scale = status.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // The percentage is truncated: level 45 of scale 50 gives 90, and level 1 of scale 3 gives
        // 33. A missing level, or a missing or zero scale, gives 0.
        final int percent = (level >= 0) && (scale > 0) ? (int) ((float) level / (float) scale * 100) : 0;

        final int chargingStatus = status.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        final boolean charging = BatteryManager.BATTERY_STATUS_CHARGING == chargingStatus;

        final int plugged = status.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        // Only AC and USB are mapped; any other plug value, including -1 when the extra is
        // missing, becomes UNKNOWN.
        final PowerSource powerSource = plugged == BatteryManager.BATTERY_PLUGGED_AC ? PowerSource.AC_ADAPTER
                : plugged == BatteryManager.BATTERY_PLUGGED_USB ? PowerSource.USB : PowerSource.UNKNOWN;

        final boolean docked;
        if (battery != null) {
            // Docked needs both a positive plug value and the desk dock state; a missing dock
            // extra defaults to 0 and so counts as undocked.
            final Integer dockStatus = battery.getIntExtra(Intent.EXTRA_DOCK_STATE, 0);
            docked = plugged > 0 && (dockStatus == Intent.EXTRA_DOCK_STATE_DESK);
        } else {
            docked = false;
        }

        return new BatteryChargingInfo(percent, charging, powerSource, docked);
    }

    /**
     * Takes and reports a snapshot only while the receiver is registered, then clears lastAction.
     */
    private synchronized void updateBatteryState() {
        logger.debug("isEventRegistered: {}", eventRegistered);

        if (!eventRegistered) {
            return;
        }

        final BatteryChargingInfo batteryChargingInfoItem = readBatteryInfo();
        logger.debug("batteryChargingInfoItem: {}", batteryChargingInfoItem);

        reportBatteryInfo(batteryChargingInfoItem);
        // On the broadcast path, onBatteryEvent overwrites this with the current action straight
        // afterwards.
        resetLastAction();
    }

    private BatteryChargingInfo readBatteryInfo() {
        // Both calls pass no receiver, so only the returned intents are used, and either may be
        // null.
        final Intent status = receiverRegistrar.registerReceiver(context, null, batteryFilter, Context.RECEIVER_EXPORTED);
        final Intent battery = receiverRegistrar.registerReceiver(context, null, dockFilter, Context.RECEIVER_EXPORTED);
        return buildBatteryInfo(status, battery);
    }

    private void registerReceiver() {
        logger.debug("Register isEventRegistered: {}", eventRegistered);
        if (!eventRegistered) {
            receiverRegistrar.registerReceiver(context, batteryReceiver, powerFilter, Context.RECEIVER_EXPORTED);
            eventRegistered = true;
            logger.debug("Registered for power connect and disconnect event");
        }
    }

    private void resetLastAction() {
        lastAction = "";
    }

    private void reportBatteryInfo(final BatteryChargingInfo batteryChargingInfo) {
        if (batteryChargingInfo != null) {
            final String batteryChargingEvent =
                    LockdownEventBuilder.instance.buildBatteryChargingEvent(batteryChargingInfo,
                            DateUtils2.getUtcMillis(),
                            LockdownEventType.LOCKDOWN_BATTERY_CHARGING);
            // The event string is built every time and stamped with the current UTC time, but it
            // is sent only while a snap home screen is configured.
            if (lockdownStorage.isSnapHomeScreen()) {
                lockdownAnalyticsEventManager.sendAnalyticsEvent(batteryChargingEvent, null);
            }
        }
    }

    private void unregisterReceiver() {
        logger.debug("Unregister isEventRegistered: {}", eventRegistered);
        if (eventRegistered) {
            context.unregisterReceiver(batteryReceiver);
            eventRegistered = false;
            logger.debug("Unregistered for power connect and disconnect event");
        }
    }

    /**
     * Receiver entry point; it shares the lock with updateBatteryState, so snapshots from
     * broadcasts and from start() run one at a time.
     */
    public synchronized void onBatteryEvent(final Intent intent) {
        if (intent == null) {
            logger.warn("Received null intent in batteryReceiver");
            return;
        }

        final String action = intent.getAction();
        final boolean isDockEvent = Intent.ACTION_DOCK_EVENT.equalsIgnoreCase(action);

        // Example: a disconnect is handled and reported, and lastAction becomes the disconnect
        // action. A dock event arriving next is skipped. A further dock event then sees the dock
        // action in lastAction and is reported.
        final boolean nextActionIsDockEvent = Intent.ACTION_POWER_DISCONNECTED.equalsIgnoreCase(lastAction);

        // A dock event that directly follows a power disconnect event is not reported again
        final boolean skipEvent = isDockEvent && nextActionIsDockEvent;

        if (skipEvent) {
            //we store the docking event here to compare next iteration
            lastAction = action;
        } else {
            updateBatteryState();
            lastAction = action;
        }
    }

    @Override
    public void start() {
        // Does nothing unless a snap home screen is configured; the reset runs first, so an action
        // left over from before stop() cannot cause a skip.
        if (lockdownStorage.isSnapHomeScreen()) {
            resetLastAction();
            registerReceiver();
            updateBatteryState();
        }
    }

    @Override
    public void stop() {
        // Clearing lastAction here means the next start() begins without a pending skip.
        resetLastAction();
        unregisterReceiver();
    }

}
