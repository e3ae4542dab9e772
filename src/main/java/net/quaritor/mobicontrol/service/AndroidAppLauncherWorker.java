/*
 * Runs as a WorkManager job that checks the agent's server connection through AppLauncherTask and
 * maps the returned OutcomeCode onto a WorkManager Result. The constructor injects members, so the
 * task is in place before doWork runs.
 */
package net.quaritor.mobicontrol.service;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.inject.Inject;

import app.status.OutcomeCode;

import net.quaritor.mobicontrol.InjectorAccess;

import kotlin.NoWhenBranchMatchedException;

/**
 * Worker to start the agent if it's currently disconnected.
 */
public final class AndroidAppLauncherWorker extends Worker {

    @Inject
    private AppLauncherTask appLauncherTask;

    public AndroidAppLauncherWorker(Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);
        // The worker is built with only a Context and WorkerParameters, so the task comes from the
        // injector here; without this call appLauncherTask stays null and doWork throws.
        InjectorAccess.getInjector().injectMembers(this);
    }

    @Override
    public Result doWork() {
        OutcomeCode outcome = appLauncherTask.checkServerConnection();

        switch (outcome) {
            case SUCCESS:
                return Result.success();
            case FAILURE:
                return Result.failure();
            case RETRY:
                return Result.retry();
            // Any OutcomeCode constant without a case above lands here and throws instead of
            // returning a Result.
            default:
                throw new NoWhenBranchMatchedException();
        }
    }
}
