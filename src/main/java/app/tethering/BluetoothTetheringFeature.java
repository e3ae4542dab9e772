/*
 * Bluetooth tethering restriction built on TetheringFeature under the DisableBTTethering policy.
 * Construction posts a task to the given Handler that looks up the default BluetoothAdapter and
 * requests the PAN profile proxy. PanServiceListener then stores the proxy in the shared
 * BluetoothTetheringController and, if the restriction is on and tethering is supported, removes
 * the tether at once. Later tether-state events arrive through apply2, which calls
 * removeTetherInterface: the subclass disables Bluetooth tethering through the stored profile,
 * then the manager's untether may run. Until the posted task runs, bluetoothAdapter is null and
 * setFeatureState only logs.
 */
package app.tethering;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.featurecontrol.FeatureControlException;
import app.logging.LogEntry;
import app.logging.LogRegistry;
import app.settings.SettingsStorage;

/**
 * Implements Bluetooth tethering restrictions.
 */
public abstract class BluetoothTetheringFeature extends TetheringFeature {
    protected final TetheringManager tetheringManager2;
    protected BluetoothAdapter bluetoothAdapter;
    /**
     * One listener per feature; it is passed to getProfileProxy, and notifyServiceConnected
     * replays its connect callback.
     */
    protected final BluetoothProfile.ServiceListener serviceListener = new PanServiceListener();
    /**
     * Holds the PAN proxy between callbacks; it is null before the connect callback and after a
     * disconnect.
     */
    protected final BluetoothTetheringController profileHolder;

    /**
     * Initializes {@link BluetoothTetheringFeature}.
     *
     * @param context           application context
     * @param settings          storage for settings
     * @param handler           instance of {@link Handler}
     * @param tetheringManager  {@link TetheringManager} instance
     * @param tetheringListener {@link TetheringStateListener} instance
     * @param profileHolder     Bluetooth tethering profile holder
     */
    BluetoothTetheringFeature(
            final Context context,
            final SettingsStorage settings,
            final Handler handler,
            final TetheringManager tetheringManager,
            final TetheringStateListener tetheringListener,
            final BluetoothTetheringController profileHolder
    ) {
        super(settings, "DisableBTTethering", tetheringManager, tetheringListener);
        this.tetheringManager2 = tetheringManager;
        this.profileHolder = profileHolder;

        // Deferred to the handler, so the adapter lookup and the proxy request run on the
        // handler's thread rather than inside the constructor.
        handler.post(new Runnable() {
            @Override
            public void run() {
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                // Without a default adapter the field stays null and the feature never registers
                // for the PAN profile.
                if (bluetoothAdapter != null) {
                    bluetoothAdapter.getProfileProxy(context, serviceListener,
                            BluetoothTetheringController.PAN_PROFILE_ID);
                }
            }
        });
    }

    static Logger getLogger() {
        return logger;
    }

    @Override
    public void apply2(final TetheringStatus status) throws FeatureControlException {
        // Acts only when the restriction is on, tethering is supported and the tether state changed.
        if (canTether() && status.isTetherStateChanged()) {
            removeTetherInterface();
        }
    }

    /**
     * Removes tethering ability from existing tethered interfaces.
     */
    @Override
    protected void removeTetherInterface() {
        // Returns early when no tetherable expressions exist or Bluetooth is off. Each caller
        // shown here reaches this method only after bluetoothAdapter was assigned: the restriction
        // state is recorded only with a non-null adapter, and the listener fires after the adapter
        // requested the proxy.
        if (!tetheringManager2.isTetheringActive() || !bluetoothAdapter.isEnabled()) {
            logger.error("Bluetooth is not tetherable ..");
            return;
        }

        // The profile is null before the PAN proxy connects or after it disconnects, and the
        // subclass step is skipped in that case.
        if (getBluetoothProfile() != null) {
            logger.info("Disabling Bluetooth tethering due to server policy ..");
            disableBluetoothTethering();
        }

        // The manager's untether runs only when the manager reports no tethered interface matching
        // its expressions.
        if (tetheringManager2.isTetheringStopped()) {
            super.removeTetherInterface();
        }
    }

    /**
     * Returns Bluetooth {@link BluetoothProfile} for Bluetooth tethering data.
     */
    protected BluetoothProfile getBluetoothProfile() {
        return profileHolder.getProfile();
    }

    protected String featureName() {
        return getClass().getSimpleName();
    }

    /**
     * Notifies the {@link BluetoothProfile.ServiceListener} that the PAN profile is connected.
     */
    public void notifyServiceConnected() {
        // Replays the connect callback with the stored profile. This stores the same proxy again
        // and, if the restriction is on and tethering is supported, removes the tether again.
        serviceListener.onServiceConnected(BluetoothTetheringController.PAN_PROFILE_ID, getBluetoothProfile());
    }

    /**
     * Disables Bluetooth tethering ability.
     */
    protected abstract void disableBluetoothTethering();

    @Override
    protected abstract void releaseTethering();

    @Override
    protected void setFeatureState(final boolean disable) throws FeatureControlException {
        // The log entry records the inverse of disable.
        LogRegistry.register(new LogEntry("DisableBTTethering", !disable));
        // Without an adapter the state is not stored, so currentFeatureState keeps its previous
        // value and the listener is not notified.
        if (bluetoothAdapter != null) {
            super.setFeatureState(disable);
        }
    }

    private class PanServiceListener implements BluetoothProfile.ServiceListener {
        @Override
        public void onServiceConnected(final int profile, final BluetoothProfile proxy) {
            if (profile == BluetoothTetheringController.PAN_PROFILE_ID) {
                BluetoothTetheringFeature.this.profileHolder.setProfile(proxy);
                BluetoothTetheringFeature.getLogger().debug("Bluetooth PAN connected");
                // Covers a restriction applied before the proxy was available: once the proxy
                // connects, the tether is removed immediately.
                if (currentFeatureState() && tetheringManager2.isTetheringSupported()) {
                    removeTetherInterface();
                }
            }
        }

        @Override
        public void onServiceDisconnected(final int profile) {
            if (profile == BluetoothTetheringController.PAN_PROFILE_ID) {
                // Clearing the profile makes getBluetoothProfile return null, so
                // removeTetherInterface skips disableBluetoothTethering.
                BluetoothTetheringFeature.this.profileHolder.setProfile(null);
            }
        }
    }

    private static final Logger logger = LoggerFactory.getLogger(BluetoothTetheringFeature.class);
}
