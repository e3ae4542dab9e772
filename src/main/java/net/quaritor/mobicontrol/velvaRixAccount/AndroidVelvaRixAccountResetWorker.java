/*
 * WorkManager job that reads "TokenFetchUrl" from its input data, asks VelvaRixAccountResetter
 * whether to reset, and maps the OutcomeCode to a WorkManager Result. WorkManager builds workers
 * through the (Context, WorkerParameters) constructor, so fields are injected there from the
 * global injector.
 */
package net.quaritor.mobicontrol.velvaRixAccount;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.inject.Inject;

import app.velvarix.VelvaRixAccountResetter;

import kotlin.NoWhenBranchMatchedException;

import app.status.OutcomeCode;

import net.quaritor.mobicontrol.InjectorAccess;

public final class AndroidVelvaRixAccountResetWorker extends Worker {
	@Inject
	private VelvaRixAccountResetter accountResetter;

	public AndroidVelvaRixAccountResetWorker(Context context, WorkerParameters workerParameters) {
		super(context, workerParameters);

		// Must run before doWork, which uses accountResetter.
		InjectorAccess.getInjector().injectMembers(this);
	}

	@Override
	public ListenableWorker.Result doWork() {
		String tokenFetchJobUrl = getInputData().getString("TokenFetchUrl");
		// A missing URL key is passed on as an empty string.
		OutcomeCode velvaRixResetAccountWorkerResult = accountResetter.resetIfRequired(tokenFetchJobUrl == null ? "" : tokenFetchJobUrl);

        switch (velvaRixResetAccountWorkerResult) {
            case SUCCESS:
                return ListenableWorker.Result.success();
            case FAILURE:
                return ListenableWorker.Result.failure();
            case RETRY:
                return ListenableWorker.Result.retry();
            default:
                // Any outcome other than the three handled values throws instead of returning a
                // result.
                throw new NoWhenBranchMatchedException();
        }
	}
}
