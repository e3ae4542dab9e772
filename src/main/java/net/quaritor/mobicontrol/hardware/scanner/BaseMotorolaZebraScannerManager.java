/*
 * Shared base for DataWedge-style scanner managers; subclasses supply the broadcast action names,
 * extra keys and ET1 model test. Commands go out as broadcasts: reset disables the scanner input
 * plugin, release enables it, and stop sends a soft-trigger stop. On the post-startup message,
 * enumerateScanners registers scannerListReceiver and asks for the scanner list, unless the device
 * is an ET1 and the agent is configured. The receiver then sets the two flags that isActive and
 * isBusy return. Until a list arrives, both flags stay false.
 */
package net.quaritor.mobicontrol.hardware.scanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.google.common.base.Optional;

import app.broadcast.ReceiverRegistrar;

import java.util.concurrent.atomic.AtomicBoolean;

import app.agent.EnrollmentManager;

import net.quaritor.mobicontrol.broadcastreceiver.BroadcastReceiverWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import barcode.ScannerManager;
import barcode.BarcodeHandler;

@Subscriber
abstract class BaseMotorolaZebraScannerManager implements ScannerManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(BaseMotorolaZebraScannerManager.class);
    /**
     * Key of the String array extra that holds scanner names in the enumerated-list broadcast.
     */
    private static final String ENUMERATED_SCANNER_LIST_KEY = "DWAPI_KEY_ENUMERATEDSCANNERLIST";
    private static final String CAMERA_SCANNER_NAME = "Camera scanner";
    static final String TARGET_MODEL = "ET1";

    private final Context context;
    private final EnrollmentManager agentStatus;
    private final ReceiverRegistrar receiverRegistrar;

    /**
     * True once a received list names at least one scanner; isActive returns it.
     */
    private final AtomicBoolean active = new AtomicBoolean(false);
    /**
     * True only when the last list held exactly one entry matching the camera scanner name,
     * ignoring case; isBusy returns it.
     */
    private final AtomicBoolean scannersFound = new AtomicBoolean(false);

    private final BroadcastReceiver scannerListReceiver = new BroadcastReceiverWrapper() {

        @Override
        public void onProcess(final Context context, final Intent intent) {
            try {
                // Cleared first, so a broadcast lacking a list resets it. In that case active
                // keeps its previous value.
                scannersFound.set(false);
                final Optional<Bundle> bundle = Optional.fromNullable(intent.getExtras());
                if (getEnumeratedListAction().equals(intent.getAction()) && bundle.isPresent()) {
                    final Optional<String[]> scannerList = Optional.fromNullable(bundle.get().getStringArray(ENUMERATED_SCANNER_LIST_KEY));

                    if (scannerList.isPresent()) {
                        // Example: a list holding only "Camera scanner" gives active true and
                        // scannersFound true. Adding a second name gives active true and
                        // scannersFound false. An empty array gives both false.
                        active.set(scannerList.get().length > 0);
                        scannersFound.set(matchesCameraScanner(scannerList.get()));
                    }
                }

            } catch (Exception e) {
                // Any exception while reading the extras is logged and swallowed, so the receiver
                // returns normally and the flags keep what was set before the failure.
                LOGGER.error("Exception during connection to device scanners", e);
            }
        }
    };

    BaseMotorolaZebraScannerManager(final Context context, final EnrollmentManager agentStatus, final ReceiverRegistrar receiverRegistrar) {
        this.context = context;
        this.agentStatus = agentStatus;
        this.receiverRegistrar = receiverRegistrar;
    }

    abstract String getEnumerateAction();

    abstract String getEnumeratedListAction();

    abstract String getSoftTriggerAction();

    abstract String getTriggerExtraKey();

    abstract String getInputPluginAction();

    abstract String getPluginExtraKey();

    abstract boolean isEt1Device();

    @Override
    public void reset() {
        Intent intent = new Intent();
        intent.setAction(getInputPluginAction());
        // The plugin extra carries DISABLE_PLUGIN here and ENABLE_PLUGIN in release, under the
        // same subclass-supplied key.
        intent.putExtra(getPluginExtraKey(), "DISABLE_PLUGIN");
        context.sendBroadcast(intent);
    }

    @Override
    public void release() {
        Intent intent = new Intent();
        intent.setAction(getInputPluginAction());
        intent.putExtra(getPluginExtraKey(), "ENABLE_PLUGIN");
        context.sendBroadcast(intent);
    }

    @Override
    public boolean isBusy() {
        return scannersFound.get();
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
        Intent intent = new Intent();
        intent.setAction(getSoftTriggerAction());
        intent.putExtra(getTriggerExtraKey(), "STOP_SCANNING");
        context.sendBroadcast(intent);
    }

    @Override
    public boolean isActive() {
        return active.get();
    }

    @Override
    public void setListener(final BarcodeHandler handler) {
        //this scanner does not support callbacks
    }

    /**
     * Sends intent to enumerate connected scanners
     */
    @Subscriptions(@Subscription("net.quaritor.mobicontrol.lifecycle.post_startup"))
    public void enumerateScanners() {
        LOGGER.debug("begin");

        if (shouldEnumerateScanners()) {
            LOGGER.debug("not ET1 device or agent is not enrolled - enumerating scanners");

            // Registered before the enumerate broadcast is sent, so the reply is not missed.
            receiverRegistrar.registerReceiver(context, scannerListReceiver, new IntentFilter(getEnumeratedListAction()), Context.RECEIVER_EXPORTED);

            Intent intent = new Intent();
            intent.setAction(getEnumerateAction());
            context.sendBroadcast(intent);
        } else {
            LOGGER.debug("ET1 device and agent enrolled - do not enumerate scanners");
        }

        LOGGER.debug("end");
    }

    private boolean shouldEnumerateScanners() {
        // A non-ET1 device is always enumerated, and so is an ET1 whose agent is not yet
        // configured. Only a configured ET1 is skipped.
        return !isEt1Device() || !agentStatus.isConfigured();
    }

    private static boolean matchesCameraScanner(final String[] scannerList) {
        return scannerList.length == 1 && CAMERA_SCANNER_NAME.equalsIgnoreCase(scannerList[0]);
    }
}
