package net.quaritor.mobicontrol.appcatalog;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.catalog.FailedInstallationReporter;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.InjectorAccess;

import kotlin.NoWhenBranchMatchedException;

/**
 * Worker task that reports failed installations and maps the outcome to the worker result.
 */
public final class AndroidFailedInstallationStatusWorker extends Worker {

    @Inject
    private FailedInstallationReporter failedInstallationReporter;

    /**
     * Passes application context and Worker parameters to the super class
     * constructor and injects the members.
     *
     * @param context          The application context
     * @param workerParameters Parameters for {@link Worker}
     */
    public AndroidFailedInstallationStatusWorker(Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);
        // Injection runs after super, so the reporter is null until this line completes.
        InjectorAccess.getInjector().injectMembers(this);
    }

    @Override
    public Result doWork() {
        // RETRY lets WorkManager reschedule the work; any status without a mapping throws instead
        // of silently succeeding.
        switch (failedInstallationReporter.reportFailedInstallations()) {
            case SUCCESS:
                return Result.success();
            case FAILURE:
                return Result.failure();
            case RETRY:
                return Result.retry();
            default:
                throw new NoWhenBranchMatchedException();
        }
    }
}
