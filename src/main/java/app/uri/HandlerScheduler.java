/*
 * Scheduler that runs tasks on the thread of the injected Android Handler.
 */
package app.uri;

import android.os.Handler;

import com.google.inject.Inject;

public class HandlerScheduler implements Scheduler {
    private final Handler handler;

    @Inject
    public HandlerScheduler(Handler handler) {
        this.handler = handler;
    }

    @Override // app.uri.Scheduler
    public void post(Runnable r) {
        this.handler.post(r);
    }

    @Override // app.uri.Scheduler
    public void postDelayed(Runnable r, long delay) {
        // The delay is in milliseconds, as Handler.postDelayed expects.
        this.handler.postDelayed(r, delay);
    }
}
