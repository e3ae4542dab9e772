/*
 * Reads barcodes through the device ScanManager SDK rather than from result extras. release sets
 * the decoder result type and trigger mode to 0 and registers ScanResultReceiver for user-message
 * and scanner-event broadcasts; reset unregisters it. Each received broadcast pulls the latest
 * decode result and passes its text to the handler unless it is empty or the read-fail marker.
 * isActive always reports true; start, stop and isBusy come from PidionScannerManager.
 */
package net.quaritor.mobicontrol.hardware.scanner;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.inject.Inject;

import app.broadcast.ReceiverRegistrar;

import device.common.DecodeResult;
import device.sdk.ScanManager;

import app.util2.StringUtils;

import net.quaritor.mobicontrol.broadcastreceiver.BroadcastReceiverWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import barcode.BarcodeHandler;

public class CasioScannerManager extends PidionScannerManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(CasioScannerManager.class);
    private static final String READ_FAIL_VALUE = "READ_FAIL";
    private static final String USER_MESSAGE_ACTION = "device.common.USERMSG";
    private static final String EVENT_ACTION = "device.scanner.EVENT";
    private static final int RECEIVER_FLAGS = Context.RECEIVER_EXPORTED;
    private final ScanManager scanManager;
    private final Context context;
    /**
     * A single DecodeResult is reused for every broadcast; recycle() runs on it before each fetch.
     */
    private final DecodeResult decodeResult = new DecodeResult();
    private final ScanResultReceiver scanResultReceiver = new ScanResultReceiver();
    private final ReceiverRegistrar receiverRegistrar;
    private BarcodeHandler scanResultHandler;

    @Inject
    public CasioScannerManager(ScanManager scanManager, Context context, ReceiverRegistrar rc) {
        super(context);
        this.scanManager = scanManager;
        this.context = context;
        this.receiverRegistrar = rc;
    }

    @Override
    public void reset() {
        // Needs the registration made in release; unregistering a receiver that is not registered
        // makes Android throw IllegalArgumentException.
        context.unregisterReceiver(scanResultReceiver);
    }

    @Override
    public void release() {
        LOGGER.debug("begin");
        // Without an injected ScanManager, the decoder settings are skipped but the receiver is
        // still registered. It then ignores every broadcast.
        if (scanManager != null) {
            scanManager.aDecodeSetResultType(0);
            scanManager.aDecodeSetTriggerMode(0);
        }
        IntentFilter intentFilter = new IntentFilter(USER_MESSAGE_ACTION);
        intentFilter.addAction(EVENT_ACTION);
        receiverRegistrar.registerReceiver(context, scanResultReceiver, intentFilter, RECEIVER_FLAGS);
        LOGGER.debug("end");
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
            // Both registered actions lead to the same fetch; the intent's action and extras are
            // not read.
            if (scanManager != null && scanResultHandler != null) {
                scanManager.aDecodeGetResult(decodeResult.recycle());
                String decodeValue = decodeResult.toString();
                LOGGER.debug("decodeValue: {}", decodeValue);
                // Example: READ_FAIL or empty text is dropped, and any other decoded string goes
                // to the handler.
                if (!StringUtils.isNullOrEmpty(decodeValue) && !READ_FAIL_VALUE.equals(decodeValue)) {
                    scanResultHandler.handle(decodeValue);
                }
            }
        }
    }
}
