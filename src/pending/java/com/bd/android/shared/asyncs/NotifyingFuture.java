/*
 * A FutureTask that reports its outcome to one IFutureListener as a value and a status code: 0 for
 * success, 1 for failure or interruption, 2 for cancellation. The listener can be attached before
 * or after the task finishes. Both FutureTask.done and setListener funnel into notifyListenerOnce,
 * whose atomic flag lets only the first of them deliver. When a Looper is supplied, delivery is
 * posted to that Looper's thread through a TaskCompletionRunner. Otherwise the listener is called
 * on whichever thread triggered the notification.
 */
package com.bd.android.shared.asyncs;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Future implementation easy to notify
 *
 * @param <V> the result type returned by this Future's get method
 */

public class NotifyingFuture<V> extends FutureTask<V> implements INotifyingFuture<V> {


    private IFutureListener<V> listener = null;
    private Looper delegateLooper = null;
    /**
     * Guards against double delivery when done() on the worker thread and setListener() on another
     * thread both see a finished task.
     */
    private final AtomicBoolean executed = new AtomicBoolean();

    public NotifyingFuture(Callable<V> callable) {
        super(callable);
    }

    public NotifyingFuture(Runnable runnable, V result) {
        super(runnable, result);
    }

    /**
     * Subclasses can override this to choose which future's result is delivered on the Looper
     * path; by default it is this task.
     */
    protected RunnableFuture<V> delegateFuture() {
        return this;
    }

    static void runCompletionCallbacks(IFutureListener listener, RunnableFuture future) {
        callObservers(listener, future);
    }

    /**
     * Cancellation is checked first because get() on a cancelled task throws
     * CancellationException, which the catch below does not handle. A task that threw, or a get()
     * that was interrupted, is reported as (null, 1).
     */
    private static void callObservers(IFutureListener listener, RunnableFuture future) {
        if (future.isCancelled()) {
            listener.onResult(null, 2);
            return;
        }
        try {
            // get() does not block here, because every caller reaches this point only after the
            // task is done.
            listener.onResult(future.get(), 0);
        } catch (InterruptedException | ExecutionException e) {
            listener.onResult(null, 1);
        }
    }

    @Override
    protected void done() {
        // With no listener yet, nothing is marked as delivered, so a later setListener still
        // triggers the notification through runWhenDone.
        if (listener == null) {
            return;
        }
        notifyListenerOnce();
    }

    protected void notifyListener() {
        if(delegateLooper != null) {
            // A new Handler is created per delivery; the runner captures the current future and
            // listener.
            new Handler(delegateLooper).post(new TaskCompletionRunner<>(delegateFuture(), listener));
            return;
        }
        callObservers(listener, this);
    }

    protected void notifyListenerOnce() {
        // getAndSet makes check-and-mark a single atomic step, so only one thread proceeds even
        // under a race.
        boolean alreadyCalled = executed.getAndSet(true);
        if (alreadyCalled) {
            return;
        }

        notifyListener();
    }

    protected void runWhenDone() {
        // Covers a listener attached after completion, when done() has already run and found no
        // listener.
        if (isDone()) {
            notifyListenerOnce();
        }
    }

    @Override
    public void setListener(final IFutureListener<V> listener, Looper delegateLooper) {
        this.setListener(listener);
        this.delegateLooper = delegateLooper;
    }

    @Override
    public void setListener(final IFutureListener<V> listener) {
        // runWhenDone runs inside this call, before the two-argument overload assigns
        // delegateLooper.
        this.listener = listener;
        runWhenDone();
    }

    /**
     * A {@link Runnable} that delivers the future's result to the listener
     */
    private static class TaskCompletionRunner<V> implements Runnable {
        private final RunnableFuture<V> future;
        private final IFutureListener<V> listener;

        public TaskCompletionRunner(RunnableFuture<V> future, IFutureListener<V> listener) {
            this.future = future;
            this.listener = listener;
        }

        @Override
        public void run() {
            runCompletionCallbacks(listener, future);
        }
    }
}
