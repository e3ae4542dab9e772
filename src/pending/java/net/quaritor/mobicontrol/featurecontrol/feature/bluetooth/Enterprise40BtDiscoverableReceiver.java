/*
 * Re-imposes BtDiscoverableFeature's restriction whenever discoverability is requested or the scan
 * mode changes. For each broadcast it takes a duration and a scan mode and checks them against the
 * feature's tracked mode. If they break the policy, it drives the adapter back through the
 * feature's setScanMode() or setTimeout() and posts the feature's toast text to the notifier.
 * Broadcasts are ignored while the feature's mode is ALWAYS.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;

import app.util2.Preconditions2;

import net.quaritor.mobicontrol.broadcastreceiver.BroadcastReceiverWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Enterprise40BtDiscoverableReceiver extends BroadcastReceiverWrapper {
    private static final Logger LOGGER = LoggerFactory.getLogger(Enterprise40BtDiscoverableReceiver.class);

    private final BtDiscoverableFeature btDiscoverableFeature;

    public Enterprise40BtDiscoverableReceiver(BtDiscoverableFeature aBtDiscoverableFeature) {
        // A null feature fails here at construction, since each handler dereferences it.
        Preconditions2.checkNotNull(aBtDiscoverableFeature, "btDiscoverableFeature parameter can't be null.");
        btDiscoverableFeature = aBtDiscoverableFeature;
    }

    private void enforceDisabledFeature() {
        // -1 selects the untimed scan-mode call, so the device drops to connectable only.
        btDiscoverableFeature.setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE, -1);
        btDiscoverableFeature.getNotifier().updateValue(btDiscoverableFeature.getToastMessage());
    }

    private void enforceLimitedFeature(final int curScanMode) {
        // A discoverable device is pulled back to connectable. Otherwise only the stored timeout
        // is reset, so the next discoverable session is timed.
        if (curScanMode == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
            btDiscoverableFeature.setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE, btDiscoverableFeature.getDefaultTimeout());
        } else {
            btDiscoverableFeature.setTimeout(btDiscoverableFeature.getDefaultTimeout());
        }
        btDiscoverableFeature.getNotifier().updateValue(btDiscoverableFeature.getToastMessage());
    }

    private void handleDiscoveryPolicyRestriction(final int curDuration, final int curScanMode) {
        // Throws if the mode is ALWAYS; onProcess() returns early in that case.
        Preconditions2.checkArgument(btDiscoverableFeature.getDiscoverableMode() != BtDiscoverableFeature.DiscoverableMode.DISCOVERABLE_ALWAYS, "Feature cannot be discoverable always");
        // Disabled mode reacts only when the device is actually discoverable. Limited mode reacts
        // only to a duration of 0: a request for 120 seconds passes untouched, while 0 (no end) is
        // overridden.
        if (btDiscoverableFeature.getDiscoverableMode() == BtDiscoverableFeature.DiscoverableMode.DISCOVERABLE_DISABLED && curScanMode == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
            enforceDisabledFeature();
        } else if (curDuration == 0 && btDiscoverableFeature.getDiscoverableMode() == BtDiscoverableFeature.DiscoverableMode.DISCOVERABLE_LIMITED) {
            enforceLimitedFeature(curScanMode);
        }
    }

    @Override
    public void onProcess(final Context context, final Intent intent) {
        if (btDiscoverableFeature.getDiscoverableMode() == BtDiscoverableFeature.DiscoverableMode.DISCOVERABLE_ALWAYS) {
            return;
        }
        if (BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE.equals(intent.getAction())) {
            // A request with no duration extra reads as 0 and is treated as unlimited.
            final int duration = intent.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0);
            LOGGER.debug("handleDiscoveryIntent, intent={}, duration={}", intent, duration);
            handleDiscoveryPolicyRestriction(duration, btDiscoverableFeature.getScanMode());
        } else if (BluetoothAdapter.ACTION_SCAN_MODE_CHANGED.equals(intent.getAction())) {
            // The previous scan mode is only logged. The check uses the new mode from the intent,
            // with the adapter's stored timeout as the duration.
            final int cur = intent.getIntExtra(BluetoothAdapter.EXTRA_SCAN_MODE, BluetoothAdapter.SCAN_MODE_NONE);
            final int old = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_SCAN_MODE, BluetoothAdapter.SCAN_MODE_NONE);
            LOGGER.debug("handleDiscoveryIntent, intent={}, cur={}, old={}", intent, cur, old);
            handleDiscoveryPolicyRestriction(btDiscoverableFeature.getDiscoverableTimeout(), cur);
        }
    }
}
