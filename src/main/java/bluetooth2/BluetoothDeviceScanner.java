/*
 * Registers one broadcast receiver per scan request, wrapping the caller's DiscoveryListener and
 * listening for found-device and discovery-finished broadcasts, and keeps the receivers in a list.
 * Every request restarts a single 60-second timer on the injected single-core executor, and when
 * the timer fires the list is emptied. getReceiverCount reports how many receivers the list
 * currently holds.
 */
package bluetooth2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import concurrency.SingleCoreExecutor;
import app.broadcast.ReceiverRegistrar;
import net.quaritor.mobicontrol.bluetooth.BluetoothDeviceScanReceiver;

public class BluetoothDeviceScanner {
    private static final int SCAN_TIMEOUT_SECONDS = 60;

    private final Context context;
    private final ScheduledExecutorService executor;
    private final List<BluetoothDeviceScanReceiver> receivers;
    private final ReceiverRegistrar receiverRegistrar;

    /**
     * Only the most recent timer is kept; a new scan cancels the old one before storing its
     * replacement here.
     */
    private ScheduledFuture timeoutFuture;

    @Inject
    public BluetoothDeviceScanner(
            final Context context,
            @SingleCoreExecutor final ScheduledExecutorService executor,
            final ReceiverRegistrar receiverRegistrar) {

        this.context = context;
        this.executor = executor;
        receivers = new ArrayList<>();
        this.receiverRegistrar = receiverRegistrar;
    }

    private void scheduleTimeout() {
        // Cancelling first means that scans at 0 s and 30 s clear the list once, at 90 s, while it
        // holds both receivers.
        cancelTimeout();
        timeoutFuture = executor.schedule(new Runnable() {
            @Override
            public synchronized void run() {
                receivers.clear();
            }
        }, SCAN_TIMEOUT_SECONDS, TimeUnit.SECONDS);
    }

    private void cancelTimeout() {
        if (timeoutFuture != null && !timeoutFuture.isDone()) {
            // cancel(true) may interrupt the clearing task if it is already running.
            timeoutFuture.cancel(true);
        }
    }

    int getReceiverCount() {
        return receivers.size();
    }

    void startScan(final DiscoveryListener listener) {
        final BluetoothDeviceScanReceiver receiver = new BluetoothDeviceScanReceiver(listener);

        final IntentFilter filterFound = new IntentFilter();
        filterFound.addAction(BluetoothDevice.ACTION_FOUND);
        filterFound.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

        // Registration goes through ReceiverRegistrar rather than directly on the context, with
        // the exported flag.
        receiverRegistrar.registerReceiver(
                context, receiver, filterFound, Context.RECEIVER_EXPORTED);

        receivers.add(receiver);

        scheduleTimeout();
    }
}
