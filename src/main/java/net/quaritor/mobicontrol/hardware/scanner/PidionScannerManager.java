/*
 * Controls an SDG-systems barcode scanner through enable and disable broadcasts. On the
 * pre-startup message, detectPidionScanner sets active when the package manager reports either the
 * 1D or 2D scanner feature. reset and release broadcast only while active is true, and start, stop
 * and setListener do nothing. Before detection runs, active is false, so both commands are no-ops.
 */
package net.quaritor.mobicontrol.hardware.scanner;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import barcode.ScannerManager;
import barcode.BarcodeHandler;

@Subscriber
public class PidionScannerManager implements ScannerManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(PidionScannerManager.class);

    private final Context context;
    /**
     * Plain field written by detectPidionScanner and read by reset, release and isActive.
     */
    private boolean active;

    @Inject
    public PidionScannerManager(final Context context) {
        this.context = context;
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void reset() {
        if (active) {
            context.sendBroadcast(new Intent("com.sdgsystems.android.sdgservice.DISABLE_BARCODE_SCANNER"));
        }
    }

    @Override
    public void release() {
        if (active) {
            context.sendBroadcast(new Intent("com.sdgsystems.android.sdgservice.ENABLE_BARCODE_SCANNER"));
        }
    }

    @Override
    public boolean isBusy() {
        return false;
    }

    @Override
    public void setListener(final BarcodeHandler callback) {
        // does not use callback
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.lifecycle.pre_startup"))
    public void detectPidionScanner() {
        active = isPidionScannerPresent();
    }

    @Override
    public boolean isActive() {
        return active;
    }

    private boolean isPidionScannerPresent() {
        // Either feature is enough; the 2D check runs only when the 1D feature is absent.
        boolean result = context.getPackageManager().hasSystemFeature("sdgsystems.hardware.1dscanner")
                || context.getPackageManager().hasSystemFeature("sdgsystems.hardware.2dscanner");
        LOGGER.debug("has pidion scanner: {}", result);
        return result;
    }
}
