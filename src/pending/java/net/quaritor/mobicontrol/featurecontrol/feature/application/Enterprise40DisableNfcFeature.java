/*
 * Keeps the NFC adapter switched off while the feature is enabled and restores it when the feature
 * is lifted. setFeatureState records whether NFC was on, turns it off through applyNfcState, and
 * registers adapterStateReceiver for adapter state changes. That receiver switches the adapter off
 * again and updates the toast cache whenever it sees NFC turning on. applyNfcState writes a
 * beam_state preference and drives the adapter through NfcBeamController, then waitForAdapterState
 * polls until the adapter reaches the requested state or gives up. applyNfcState is synchronized
 * because both the receiver and setFeatureState call it.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.application;

import nfc.NfcBeamController;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import app.logging.LogEntry;
import app.logging.LogRegistry;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.broadcastreceiver.BroadcastReceiverWrapper;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

import app.settings.SettingsStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.resources5.ResourceIds;

import app.featurecontrol.FeatureControlException;
import app.featurecontrol.BroadcastReceiverRegistrar;
import app.featurecontrol.TimedValueCache;

/**
 * Disables NFC adapter programmatically.
 */
public class Enterprise40DisableNfcFeature extends SettingsBooleanFeature {
    /**
     * Poll interval for waitForAdapterState; with MAX_POLL_COUNT of 180 the wait is capped at 180
     * × 100 ms = 18 seconds.
     */
    private static final long SLEEP_INTERVAL_MS = 100;

    // Wait poll count while adapter to toggle states
    private static final int MAX_POLL_COUNT = 180;
    private static final int BEAM_STATE_OFF = 0;
    private static final int BEAM_STATE_ON = 5249;

    private static final Logger LOGGER = LoggerFactory.getLogger(Enterprise40DisableNfcFeature.class);

    private final Context context;
    private final NfcAdapter nfcAdapter;
    private final BroadcastReceiverRegistrar receiverActionHelper;
    private final TimedValueCache toaster;
    private final NfcBeamController nfcBeamController;

    /**
     * Set only when the feature is enabled and read when it is lifted, so NFC is switched back on
     * only if it was on at the moment the policy took effect.
     */
    private boolean nfcWasEnabled;
    private boolean featureState;

    private final BroadcastReceiver adapterStateReceiver = new BroadcastReceiverWrapper() {
        @Override
        public void onProcess(Context context, Intent intent) {
            if (intent.getAction().equals(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED)) {
                // Defaults to -1 when the extra is missing, which matches neither state below and
                // so is ignored.
                int state = intent.getIntExtra(NfcAdapter.EXTRA_ADAPTER_STATE, -1);
                // Reacting to STATE_TURNING_ON as well as STATE_ON lets the feature switch the
                // adapter back off before it finishes coming up.
                if (currentFeatureState() && (state == NfcAdapter.STATE_TURNING_ON || state == NfcAdapter.STATE_ON)) {
                    applyNfcState(false);
                    LOGGER.debug("Nfc policy conflict detected {state={}}, disabled Nfc ..", state);
                    toaster.updateValue(getToastMessage());
                }
            }
        }
    };

    /**
     * Initialises feature block
     *
     * @param context     - app context
     * @param storage     - settings storage
     * @param toaster     - toaster
     * @param receiver    - receiver facilitator
     * @param nfc         - nfcbeam instance
     */
    @Inject
    public Enterprise40DisableNfcFeature(Context context, SettingsStorage storage, TimedValueCache toaster, BroadcastReceiverRegistrar receiver,
                                         NfcBeamController nfc) {
        super(storage, DeviceFeature.createKey("DisableNFC"));
        this.toaster = toaster;
        this.context = context;
        this.nfcBeamController = nfc;
        nfcAdapter = NfcAdapter.getDefaultAdapter(context);
        this.receiverActionHelper = receiver;
    }

    /**
     * Enable/disable NFC based on the flag.
     *
     * @param enabled - NFC enabled state
     */
    private synchronized void applyNfcState(boolean enabled) {
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
        LogRegistry.register(new LogEntry("DisableNFC", enabled ? true : false));
        if (enabled) {
            if (!nfcAdapter.isEnabled()) {
                    // The beam_state preference is committed synchronously before the adapter is
                    // switched, in both directions.
                    prefs.putInt("beam_state", BEAM_STATE_ON).commit();
                    LOGGER.debug("before enable");
                    waitForAdapterState(true);
            }
        } else if (nfcAdapter.isEnabled()) {
            prefs.putInt("beam_state", BEAM_STATE_OFF).commit();
            nfcBeamController.disableNdefPush();
            waitForAdapterState(false);
        }
    }

    /**
     * Method to wait while the nfc adapter gets switched on or off.
     *
     * @param isOn - whether nfc should be enabled or disabled
     */
    @SuppressLint("NewApi")
    private void waitForAdapterState(boolean isOn) {
        // Waiting for adapter state change
        int count = 0;
        // Wait till the adapter completes state change upto a maximum period of 18 seconds poll interval 100ms
        while (nfcAdapter.isEnabled() != isOn && count < MAX_POLL_COUNT) {
            // The enable or disable request is repeated on every pass until isEnabled reports the
            // target state, rather than sent once.
            if (isOn) {
                nfcBeamController.enableAdapter();
            } else {
                nfcBeamController.disableAdapter();
            }
            SystemClock.sleep(SLEEP_INTERVAL_MS);
            count++;
        }

        // NDEF push is re-enabled whenever the adapter ends up on, whichever state was requested,
        // including after the wait runs out.
        if (nfcAdapter.isEnabled()) {
            LOGGER.debug("calling enableNdefPush()");
            nfcBeamController.enableNdefPush();
        } else {
            LOGGER.error("do not call enableNdefPush()");
        }
    }

    @Override
    public String getToastMessage() {
        return context.getString(ResourceIds.disableNfcMessage);
    }

    /**
     * Registers internal receiver to pull broadcasts with the given actions.
     *
     * @param actions - actions to be registered for
     */
    protected void registerContextReceiver(final String... actions) {
        receiverActionHelper.registerForActions(adapterStateReceiver, actions);
    }

    @Override
    public void rollback() throws FeatureControlException {
        unregisterContextReceiver();
        super.rollback();
    }

    @Override
    protected void setFeatureState(boolean enabled) throws FeatureControlException {
        // getDefaultAdapter returns null on devices without NFC. Enabling then fails with
        // FeatureControlException, while disabling returns without changing featureState.
        if (nfcAdapter == null) {
            if (enabled) {
                LOGGER.error("NFC not supported on device");
                throw new FeatureControlException("NFC not supported on device");
            }
            return;
        }
        if (enabled) {
            nfcWasEnabled = nfcAdapter.isEnabled();
            if (nfcWasEnabled) {
                LOGGER.info("Disabling NFC due to server policy..");
                applyNfcState(false);
            }
        }
        // Set only after NFC is turned off and before the receiver is registered below, which
        // reads it through currentFeatureState.
        featureState = enabled;
        LOGGER.debug("Updated feature restriction state to {}", enabled);
        // Example: if NFC is on when the feature is enabled, nfcWasEnabled becomes true and the
        // adapter goes off, so lifting the feature calls applyNfcState(true). If NFC is already
        // off when the feature is enabled, it stays off after lifting.
        if(!enabled && nfcWasEnabled && !nfcAdapter.isEnabled()){
            LOGGER.info("Enabling NFC as policy is lifted ..");
            applyNfcState(true);
        }
        if (currentFeatureState()) {
            // Feature ON
            registerContextReceiver(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED);

        } else {
            // Lifting the feature unregisters the receiver, so adapter state changes no longer
            // trigger a switch-off.
            unregisterContextReceiver();
        }
    }

    /**
     * Unregisters internal receiver.
     */
    protected void unregisterContextReceiver() {
        receiverActionHelper.unregister();
    }

    @Override
    public Boolean currentFeatureState() {
        return featureState;
    }
}
