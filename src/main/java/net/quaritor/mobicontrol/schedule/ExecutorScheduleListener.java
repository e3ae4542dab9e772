/*
 * Hands each Installable callback to an Executor instead of calling the delegate directly, so
 * onRemoved and onTriggered return at once and the delegate runs on whatever thread the executor
 * picks; the order the two run in then depends on that executor.
 */
package net.quaritor.mobicontrol.schedule;

import app.schedule.Installable;

import java.util.concurrent.Executor;

class ExecutorScheduleListener implements Installable {

    private final Executor executor;
    private final Installable delegate;

    public ExecutorScheduleListener(final Executor executor, final Installable delegate) {
        this.executor = executor;
        this.delegate = delegate;
    }

    @Override
    public void onRemoved() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                delegate.onRemoved();
            }
        });
    }

    @Override
    public void onTriggered() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                delegate.onTriggered();
            }
        });
    }
}
