/*
 * Serializes calls to the Android for Work account support so that only one working-environment
 * check runs at a time. submit queues each callback on a single background thread, where
 * waitAndRun blocks until no check is in progress, marks the gate busy and starts the check with a
 * wrapping callback. The wrapper forwards success or failure to the caller's callback, then clears
 * the busy flag and wakes any waiter. As a result, the next queued request starts only after the
 * previous one has reported.
 */
package afw.provisioning;

import android.os.Handler;

import com.google.android.apps.work.dpcsupport.AndroidForWorkAccountSupport;
import com.google.android.apps.work.dpcsupport.WorkingEnvironmentCallback;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class WorkingEnvironmentGate {
    private static final Logger logger = LoggerFactory.getLogger(WorkingEnvironmentGate.class);
    private final Object lock = new Object();
    private final AndroidForWorkAccountSupport accountSupport;
    private final Handler handler;
    /**
     * With a single thread, queued requests reach waitAndRun strictly in submit order.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();
    /**
     * Guarded by lock. It is true from the moment a check starts until its wrapped callback has
     * run.
     */
    private boolean busy;

    @Inject
    public WorkingEnvironmentGate(AndroidForWorkAccountSupport accountSupport, Handler handler) {
        this.accountSupport = accountSupport;
        this.handler = handler;
    }

    private void waitAndRun(final WorkingEnvironmentCallback callback) {
        logger.debug("Task started with callback [{}]", callback);
        try {
            synchronized (lock) {
                // The loop rechecks busy after each wakeup, since wait can return without the flag
                // having changed.
                while (busy) {
                    lock.wait();
                }

                busy = true;
            }
        } catch (InterruptedException e) {
            logger.info("InterruptedException received");
            Thread.currentThread().interrupt();
            callback.onFailure(WorkingEnvironmentCallback.Error.EXCEPTION);
            return;
        }

        logger.debug("Running with callback [{}]", callback);
        runWithReset(callback);
    }

    private void ensureEnvironment(final WorkingEnvironmentCallback callback) {
        try {
            logger.debug("started {}", this);
            accountSupport.ensureWorkingEnvironment(callback);
        } catch (Exception exception) {
            logger.error("Unexpected exception", exception);
            // A synchronous exception from the library becomes a failure posted to the handler.
            // The callback given here is the wrapper from runWithReset, so busy is still cleared
            // in this case.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(WorkingEnvironmentCallback.Error.EXCEPTION);
                }
            });
        }
    }

    private void runWithReset(final WorkingEnvironmentCallback callback) {
        ensureEnvironment(new WorkingEnvironmentCallback() {
            @Override
            public void onFailure(Error error) {
                logger.debug("Failed with callback [{}], error {}", callback, error);
                // The caller's callback runs before busy is cleared, so the next request cannot
                // start until this callback returns.
                callback.onFailure(error);

                synchronized (lock) {
                    busy = false;
                    lock.notifyAll();
                }
            }

            @Override
            public void onSuccess() {
                logger.debug("Succeeded with callback [{}]", callback);
                callback.onSuccess();

                synchronized (lock) {
                    busy = false;
                    lock.notifyAll();
                }
            }
        });
    }

    /**
     * Package-private accessor through which submit reaches the executor.
     */
    Executor getExecutor() {
        return executor;
    }

    public void submit(final WorkingEnvironmentCallback callback) {
        logger.debug("Called with callback [{}]", callback);
        getExecutor().execute(() -> waitAndRun(callback));
    }
}
