/*
 * An installation session that runs its install work as a task on the supplied executor. commit
 * performs the base commit and then submits the runnable, keeping the Future so that abandon can
 * cancel the task if it has not finished.
 */
package net.quaritor.mobicontrol.appcontrol;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

class NonAfwInstallationSession extends BaseInstallationSession {
    private final ExecutorService executor;

    private final Runnable runnable;
    private Future installationFuture;

    NonAfwInstallationSession(ExecutorService executor, Runnable runnable, String packageName, PackageManagerHelper packageManagerHelper) {
        super(packageName, packageManagerHelper);
        this.executor = executor;
        this.runnable = runnable;
    }

    @Override
    public void abandon() {
        if (installationFuture != null && !installationFuture.isCancelled() && !installationFuture.isDone()) {
            // Passing false lets a task that is already running finish; only a task still queued
            // is stopped from starting.
            installationFuture.cancel(false);
        }
    }

    @Override
    public void commit() {
        super.commit();
        installationFuture = executor.submit(runnable);
    }
}
