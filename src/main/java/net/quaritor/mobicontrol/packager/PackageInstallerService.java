/*
 * Counts live instances for isRunning and hands installer intents to WorkManager through the
 * shared enqueue helper.
 */
package net.quaritor.mobicontrol.packager;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.atomic.AtomicInteger;

public class PackageInstallerService extends WorkManagerService {

    private static final AtomicInteger RUNNING = new AtomicInteger();
    /**
     * Passed to enqueue, where its decimal string names the unique work, so all requests from this
     * service share one queue.
     */
    private static final int JOB_ID = 201764;

    public static void enqueueWork(Context context, Intent work) {
        WorkManagerService.Companion.enqueue(context, JOB_ID, work);
    }

    static boolean isRunning() {
        return RUNNING.get() > 0;
    }

    @Override
    public void onCreate() {
        RUNNING.incrementAndGet();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RUNNING.decrementAndGet();
    }

    @Override
    public IBinder onBind(final Intent intent) {
        // Returning null means clients cannot bind to this service.
        return null;
    }

}
