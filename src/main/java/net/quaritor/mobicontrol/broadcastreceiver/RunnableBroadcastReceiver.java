package net.quaritor.mobicontrol.broadcastreceiver;

import android.content.Context;
import android.content.Intent;

import java.util.concurrent.Executor;

/**
 * BroadcastReceiver that is responsible for running the specified {@link Runnable}
 * once the intent is received.
 */
public class RunnableBroadcastReceiver extends BroadcastReceiverWrapper {

    private final Executor executor;
    private final Runnable runnable;

    /**
     * Creates an instance of {@link net.quaritor.mobicontrol.broadcastreceiver.RunnableBroadcastReceiver}
     * with the specified {@link Runnable} and {@link Executor}.
     *
     * @param executor the executor to run the runnable on
     * @param runnable the runnable to execute
     */
    public RunnableBroadcastReceiver(final Executor executor, final Runnable runnable) {
        this.executor = executor;
        this.runnable = runnable;
    }

    @Override
    public void onProcess(final Context context, final Intent intent) {
        executor.execute(runnable);
    }
}
