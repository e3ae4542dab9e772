package net.quaritor.mobicontrol.remotecontrol;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.util2.TimeOutFactory;
import timing.TimeSource;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ForegroundServiceConnection implements ServiceConnection, CaptureControl {

    private static final Logger LOGGER = LoggerFactory.getLogger(ForegroundServiceConnection.class);
    private static final int DEFAULT_TIMEOUT = 10 * 1000;

    private final Context context;
    private final AtomicBoolean bound;
    private final TimeOutFactory resultFuture;
    private final Intent serviceIntent;

    private TimeOutFactory.TimeOut serviceFuture;

    @Inject
    public ForegroundServiceConnection(Context context) {
        this.context = context;
        this.bound = new AtomicBoolean();
        this.serviceIntent = new Intent(context, RemoteViewForegroundService.class);
        this.resultFuture = new TimeOutFactory(new TimeSource());
    }

    @Override
    public synchronized void startCapture() {
        // getAndSet(false) makes unbinding and stopping happen only once. This matters when both
        // the failed-start path and onServiceDisconnected reach this method.
        if (!bound.getAndSet(false)) {
            LOGGER.warn("Foreground Service was not bound. Skip unbind service.");
            return;
        }

        LOGGER.debug("Stopping foreground service");
        context.unbindService(this);
        context.stopService(getServiceIntent());
    }

    @Override
    public synchronized boolean isCapturing() {
        LOGGER.debug("Starting foreground service");
        // The service is started in the foreground on every call, even when a binding already
        // exists.
        context.startForegroundService(getServiceIntent());

        // The bound flag is set before binding, so any later call returns true without waiting.
        // That call may come while this one still waits.
        if (bound.getAndSet(true)) {
            LOGGER.warn("Service was already bound. Will not rebind.");
            return true;
        }
        // The timeout object must exist before bindService, because onServiceConnected signals it.
        // The wait lasts up to DEFAULT_TIMEOUT, which is 10 * 1000 = 10000 ms.
        serviceFuture = awaitConnection();
        // BIND_AUTO_CREATE combined with flag 0x200
        boolean bindResult = context.bindService(getServiceIntent(), this, 513);

        if (bindResult) {
            try {
                serviceFuture.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }

            // A timeout or an interrupt counts as failure even when bindService returned true.
            if (!serviceFuture.isTimedOut() && !Thread.currentThread().isInterrupted()) {
                LOGGER.debug("Service bound successfully");
                return true;
            }
        }

        LOGGER.error("Failed to start foreground service. bindResult={}, interrupted={}, timedOut={}", bindResult,
                Thread.currentThread().isInterrupted(), serviceFuture.isTimedOut());
        // On failure the binding and the started service are released and bound goes back to
        // false, so the next call tries again.
        startCapture();
        return false;
    }

    TimeOutFactory.TimeOut awaitConnection() {
        return resultFuture.create(DEFAULT_TIMEOUT);
    }

    Intent getServiceIntent() {
        return serviceIntent;
    }

    /**
     * This method is not synchronized. isCapturing holds the lock while it waits for this signal.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        LOGGER.debug("Service connected");
        serviceFuture.signal();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        LOGGER.error("Service unexpectedly disconnected");
        // The service is torn down and bound is cleared, so the next isCapturing binds again.
        startCapture();
    }
}
