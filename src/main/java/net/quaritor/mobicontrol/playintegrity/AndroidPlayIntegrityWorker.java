/*
 * Runs the Play Integrity check as a WorkManager coroutine worker and maps its OutcomeCode onto a
 * work result. A success or failure result ends the work, while retry asks WorkManager to run it
 * again later.
 */
package net.quaritor.mobicontrol.playintegrity;

import android.content.Context;

import androidx.work.CoroutineWorker;
import androidx.work.WorkerParameters;

import app.integrity.PlayIntegrityProcessor;
import app.status.OutcomeCode;

import javax.inject.Inject;

import kotlin.coroutines.Continuation;

import net.quaritor.mobicontrol.InjectorAccess;

public final class AndroidPlayIntegrityWorker extends CoroutineWorker {
    @Inject
    private PlayIntegrityProcessor playIntegrityWorker;

    public AndroidPlayIntegrityWorker(Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);
        // WorkManager creates the worker through this two-argument constructor, so the processor
        // field is filled by member injection from the shared injector right after super.
        InjectorAccess.getInjector().injectMembers(this);
    }

    @Override
    public Object doWork(Continuation<? super androidx.work.ListenableWorker.Result> continuation) {
        // The check is called directly and the continuation is never used, so doWork returns only
        // after checkIntegrity has finished.
        OutcomeCode outcome = playIntegrityWorker.checkIntegrity();
        switch (outcome) {
            case SUCCESS:
                return androidx.work.ListenableWorker.Result.success();
            case FAILURE:
                return androidx.work.ListenableWorker.Result.failure();
            case RETRY:
                return androidx.work.ListenableWorker.Result.retry();
            // Any OutcomeCode other than the three handled values throws IllegalStateException
            // instead of choosing a result.
            default:
                throw new IllegalStateException();
        }
    }
}
