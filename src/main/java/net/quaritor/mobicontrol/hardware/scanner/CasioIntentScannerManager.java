/*
 * Drives a scanner through plain broadcasts. release registers ScanResultReceiver for scan-result
 * broadcasts, then broadcasts an output setting and a scan request; reset unregisters the
 * receiver. Results arrive in the value extra and are passed as text to the handler set by
 * setListener. start, stop and isBusy come from PidionScannerManager, but isActive is overridden
 * to always report true, so Pidion feature detection does not gate this class.
 */
package net.quaritor.mobicontrol.hardware.scanner;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import app.broadcast.ReceiverRegistrar;

import javax.inject.Inject;

import net.quaritor.mobicontrol.broadcastreceiver.BroadcastReceiverWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import barcode.BarcodeHandler;

public class CasioIntentScannerManager extends PidionScannerManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(CasioIntentScannerManager.class);
    /**
     * Exported, so result broadcasts from the scanner service in another app are delivered to the receiver.
     */
    private static final int RECEIVER_FLAGS = Context.RECEIVER_EXPORTED;
    public static final String ACTION_BARCODE_SCAN = "android.intent.action.BARCODESCAN";
    public static final String ACTION_BARCODE_OUTPUT = "android.intent.action.BARCODEOUTPUT";
    public static final String ACTION_SCAN_RESULT = "android.intent.action.SCANRESULT";
    public static final String EXTRA_VALUE_KEY = "value";

    private final Context context;
    private final ScanResultReceiver scanResultReceiver = new ScanResultReceiver();
    private final ReceiverRegistrar receiverRegistrar;
    private BarcodeHandler scanResultHandler;

    @Inject
    public CasioIntentScannerManager(Context context, ReceiverRegistrar rc) {
        super(context);
        this.context = context;
        this.receiverRegistrar = rc;
    }

    @Override
    public void reset() {
        // Expects the receiver that release registered; Android throws IllegalArgumentException
        // when unregistering a receiver that is not registered.
        context.unregisterReceiver(scanResultReceiver);
    }

    @Override
    public void release() {
        IntentFilter filter = new IntentFilter(ACTION_SCAN_RESULT);
        // Registered before the scan request is broadcast, so an immediate result is delivered.
        receiverRegistrar.registerReceiver(context, scanResultReceiver, filter, RECEIVER_FLAGS);
        Intent out = new Intent(ACTION_BARCODE_OUTPUT);
        // The action strings double as the extra keys: the output intent gets int 1 and the scan
        // intent gets true.
        out.putExtra(ACTION_BARCODE_OUTPUT, 1);
        context.sendBroadcast(out);
        Intent scanIntent = new Intent(ACTION_BARCODE_SCAN);
        scanIntent.putExtra(ACTION_BARCODE_SCAN, true);
        context.sendBroadcast(scanIntent);
    }

    @Override
    public void setListener(final BarcodeHandler handler) {
        scanResultHandler = handler;
    }

    @Override
    public boolean isActive() {
        return true;
    }

    public class ScanResultReceiver extends BroadcastReceiverWrapper {
        @Override
        public void onProcess(final Context context, final Intent intent) {
            Bundle mBundle = intent.getExtras();
            // Results are dropped until setListener supplies a handler, and also when the
            // broadcast has no extras or lacks the value key.
            if (mBundle != null && scanResultHandler != null && mBundle.containsKey(EXTRA_VALUE_KEY)) {
                LOGGER.debug("{} : {}", EXTRA_VALUE_KEY, mBundle.get(EXTRA_VALUE_KEY));
                // String.format with %s turns any extra type into text; for example, an Integer
                // 12345 becomes "12345".
                scanResultHandler.handle(String.format("%s", mBundle.get(EXTRA_VALUE_KEY)));
            }
        }
    }
}
