/*
 * Enforces two boolean policy settings on Bluetooth discoverability: one forbids discovery
 * outright, the other limits it to a timed window. apply() reads both settings, gives the disable
 * setting priority, and moves the tracked mode to DISABLED or LIMITED, or back to ALWAYS through
 * rollbackInternal(). While the tracked mode is not ALWAYS, a companion receiver is registered for
 * discoverable requests and scan-mode changes. It calls back into the protected getters and
 * setScanMode() here to undo what the user turns on. Limited mode also starts a polling timer that
 * cuts back unlimited discoverability on a fixed schedule.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.google.common.collect.ImmutableSet;
import com.google.inject.Inject;

import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.featurecontrol.AbstractRollbackAwareWipe;
import app.featurecontrol.BroadcastReceiverRegistrar;
import app.featurecontrol.FeatureControlException;
import app.featurecontrol.TimedValueCache;
import app.resources5.ResourceIds;
import bluetooth2.BluetoothAdapterController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BtDiscoverableFeature extends AbstractRollbackAwareWipe {
    /**
     * Fallback timeout in seconds, returned by getDefaultTimeout() only when the adapter reports
     * it is not supported.
     */
    private static final int DEFAULT_DISCOVERABLE_DURATION = 120;

    /**
     * The polling timer first checks 2000 ms after limited mode starts and then every 6000 ms.
     */
    private static final int TIMER_DELAY_MS = 2000;
    private static final int TIMER_PERIOD_MS = 6000;
    private static final String DEVICE_FEATURE_GROUP = "DeviceFeature";

    private static final Logger LOGGER = LoggerFactory.getLogger(BtDiscoverableFeature.class);
    private static final SettingsKey LIMITED_MODE_KEY = SettingsKey.of(DEVICE_FEATURE_GROUP, "DisableBTLimitedDiscoverableMode");
    private static final SettingsKey DISCOVERABLE_KEY = SettingsKey.of(DEVICE_FEATURE_GROUP, "DisableBTDiscoverable");

    /**
     * Polling timer for limited mode; set by enableLimitedDiscoverable() and cleared again by
     * apply() or rollbackInternal().
     */
    private Timer timer;
    private final TimedValueCache notifier;
    private final SettingsStorage settings;
    private final Context context;
    private final BroadcastReceiverRegistrar receiverRegistrar;

    private volatile BluetoothAdapterController adapter;
    /**
     * Mode last applied by this feature, not read back from the adapter; it starts as ALWAYS, so a
     * fresh instance needs no rollback. The receiver and the timer task read it to decide whether
     * to step in.
     */
    private DiscoverableMode discoverableMode;
    /**
     * Stays null when the adapter is unsupported, because the constructor only creates it for a
     * supported adapter.
     */
    private Enterprise40BtDiscoverableReceiver discoverableReceiver;

    protected enum DiscoverableMode {
        DISCOVERABLE_LIMITED, DISCOVERABLE_ALWAYS, DISCOVERABLE_DISABLED
    }

    /**
     * Constructor.
     *
     * @param aContext               Execution context.
     * @param aSettings              The settings storage.
     * @param aNotifier              Time's value cache.
     * @param aAdapter      A Bluetooth adapter.
     * @param aReceiverRegistrar     The receiver registrar.
     */
    @Inject
    public BtDiscoverableFeature(final Context aContext, final SettingsStorage aSettings, final TimedValueCache aNotifier,
                                 final BluetoothAdapterController aAdapter, final BroadcastReceiverRegistrar aReceiverRegistrar) {
        notifier = aNotifier;
        settings = aSettings;
        context = aContext;
        receiverRegistrar = aReceiverRegistrar;
        adapter =  aAdapter;

        discoverableMode = DiscoverableMode.DISCOVERABLE_ALWAYS;
        if (adapter.isSupported()) {
            discoverableReceiver = new Enterprise40BtDiscoverableReceiver(this);
        }
    }

    private void disableDiscoverable() {
        // The guard makes repeated apply() calls under the same policy a no-op. The mode is set
        // before the adapter call, so a SecurityException swallowed in setScanMode() still leaves
        // the mode as DISABLED.
        if (getDiscoverableMode() != DiscoverableMode.DISCOVERABLE_DISABLED) {
            discoverableMode = DiscoverableMode.DISCOVERABLE_DISABLED;
            LOGGER.info("applying {} to {}", getKeys(), discoverableMode);
            // -1 takes the untimed branch of setScanMode(), so the device stays connectable but
            // not discoverable.
            setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE, -1);
        }
    }

    private void enableLimitedDiscoverable() {
        if (getDiscoverableMode() != DiscoverableMode.DISCOVERABLE_LIMITED) {
            discoverableMode = DiscoverableMode.DISCOVERABLE_LIMITED;
            LOGGER.info("applying {} to {}", getKeys(), discoverableMode);
            // A timeout of 0 while discoverable means discoverable without end, so the device is
            // dropped to connectable; on a supported adapter getDefaultTimeout() then returns that
            // same 0 and setScanMode() takes its untimed branch. Otherwise the device is made
            // discoverable for the adapter's current timeout: 300 gives a 300-second window.
            int discoverableTimeout = adapter.getDiscoverableTimeout();
            if (adapter.getScanMode() == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE && discoverableTimeout == 0) {
                setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE, getDefaultTimeout());
            } else {
                setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE, adapter.getDiscoverableTimeout());
            }
            // The task runs on the Timer's own thread and repeats the same check. If
            // discoverability later becomes unlimited (timeout 0 while discoverable), it is cut
            // back within about 6 seconds.
            timer = new Timer();
            timer.schedule(new TimerTask() {
                               @Override
                               public void run() {
                                   if (getDiscoverableMode() == DiscoverableMode.DISCOVERABLE_LIMITED &&
                                           adapter.getDiscoverableTimeout() == 0 &&
                                           adapter.getScanMode() == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
                                       setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE, getDefaultTimeout());
                                   }
                               }
                           },
                    TIMER_DELAY_MS, TIMER_PERIOD_MS);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void apply() throws FeatureControlException {
        // A null adapter skips the policy changes, but the receiver step below still runs on the
        // current mode.
        if (adapter != null) {
            LOGGER.debug("disabled_storage={}, limited_storage={}, feature_mode={}", isDisabledByPolicy(), isLimitedByPolicy(), getDiscoverableMode());
            // Any earlier polling timer is cancelled before the policy is re-evaluated, unless
            // limited mode stays in effect.
            if (timer != null && (isDisabledByPolicy() || !isLimitedByPolicy())) {
                timer.cancel();
                timer = null;
            }
            // Disable takes priority: with both settings true, the device ends up not discoverable
            // at all.
            if (isDisabledByPolicy()) {
                disableDiscoverable();
            } else if (isLimitedByPolicy()) {
                enableLimitedDiscoverable();
            } else if (isRollbackNeeded()) {
                rollbackInternal();
            }
        }
        // Registration follows the mode as left by the steps above, so the receiver listens only
        // while a restriction is in force.
        if (getDiscoverableMode() == DiscoverableMode.DISCOVERABLE_ALWAYS) {
            unregisterContextReceiver();
        } else {
            registerContextReceiver(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        }
    }

    @Override
    public Set<String> getKeys() {
        // Setting names, used in this class only in log messages.
        return ImmutableSet.of("DisableBTDiscoverable", "DisableBTLimitedDiscoverableMode");
    }

    protected String getToastMessage() {
        return context.getString(ResourceIds.discoverableToastMessage);
    }

    @Override
    public boolean isRollbackNeeded() {
        // True whenever a restriction was applied; this sends apply() into rollbackInternal() once
        // both settings are false.
        return discoverableMode != DiscoverableMode.DISCOVERABLE_ALWAYS;
    }

    protected int getDiscoverableTimeout() {
        return adapter.getDiscoverableTimeout();
    }

    protected DiscoverableMode getDiscoverableMode() {
        return discoverableMode;
    }

    /**
     * An unsupported adapter gives the fixed 120; otherwise the adapter's current timeout is
     * returned unchanged, and it can be 0.
     */
    protected int getDefaultTimeout() {
        if (!adapter.isSupported()) {
            return DEFAULT_DISCOVERABLE_DURATION;
        }
        return adapter.getDiscoverableTimeout();
    }

    protected int getScanMode() {
        return adapter.getScanMode();
    }

    protected TimedValueCache getNotifier() {
        return notifier;
    }

    /**
     * Switching to connectable first cancels any running discovery scan. A positive timeout is
     * stored on the adapter and passed with the mode; zero or a negative value sets the mode
     * alone. A SecurityException is logged with the current scan mode and not rethrown, so callers
     * cannot tell that the change failed.
     */
    protected void setScanMode(final int scanMode, final int timeout) {
        try {
            if (scanMode == BluetoothAdapter.SCAN_MODE_CONNECTABLE && adapter.isDiscovering()) {
                LOGGER.debug("Cancelling active discovery scan ..");
                adapter.cancelDiscovery();
            }
            if (timeout > 0) {
                adapter.setDiscoverableTimeout(timeout);
                adapter.setScanModeWithDuration(scanMode, timeout);
            } else {
                adapter.setScanMode(scanMode);
            }
        } catch (SecurityException e) {
            LOGGER.warn("Security error encountered in changing scan mode. Current scan mode={}", adapter.getScanMode(), e);
        }
    }

    /**
     * Returns true if disabled by policy setting.
     */
    protected boolean isDisabledByPolicy() {
        // An absent value counts as false, so a missing setting does not restrict discovery.
        return settings.getValue(DISCOVERABLE_KEY).getBoolean().or(Boolean.FALSE);
    }

    /**
     * Returns true if enabled by limited discoverable mode by policy setting.
     */
    protected boolean isLimitedByPolicy() {
        // An absent value counts as false here too, which leaves limited mode off.
        return settings.getValue(LIMITED_MODE_KEY).getBoolean().or(Boolean.FALSE);
    }

    protected void registerContextReceiver(final String... actions) {
        receiverRegistrar.registerForActions(discoverableReceiver, actions);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void rollback() throws FeatureControlException {
        // The receiver is unregistered before the superclass rollback runs.
        unregisterContextReceiver();
        super.rollback();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void rollbackInternal() throws FeatureControlException {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (adapter != null) {
            LOGGER.info("wiping {} to {}", getKeys(), DiscoverableMode.DISCOVERABLE_ALWAYS);
            discoverableMode = DiscoverableMode.DISCOVERABLE_ALWAYS;
            // Rollback stops the polling timer and resets the mode and the stored timeout; the
            // current scan mode is left as it is.
            adapter.setDiscoverableTimeout(getDefaultTimeout());
        }
    }

    protected void setTimeout(final int timeout) {
        adapter.setDiscoverableTimeout(timeout);
    }

    protected void unregisterContextReceiver() {
        receiverRegistrar.unregister();
    }
}
