/*
 * WorkManager job that asks VelvaRixAccountCreator to create the account if absent and maps the
 * OutcomeCode to success, failure or retry. Its field is injected in the constructor, because
 * WorkManager builds the worker itself.
 */
package net.quaritor.mobicontrol.velvaRixAccount;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.inject.Inject;

import app.velvarix.VelvaRixAccountCreator;

import kotlin.NoWhenBranchMatchedException;

import app.status.OutcomeCode;

import net.quaritor.mobicontrol.InjectorAccess;

public final class AndroidVelvaRixAccountWorker extends Worker {
	@Inject
	private VelvaRixAccountCreator accountCreator;

	public AndroidVelvaRixAccountWorker(Context context, WorkerParameters workerParameters) {
		super(context, workerParameters);

		// Must run before doWork, which uses accountCreator.
		InjectorAccess.getInjector().injectMembers(this);
	}

	@Override
	public ListenableWorker.Result doWork() {
		OutcomeCode velvaRixWorkerResult = accountCreator.createAccountIfAbsent();
		switch (velvaRixWorkerResult) {
			case SUCCESS:
				return ListenableWorker.Result.success();
			case FAILURE:
				return ListenableWorker.Result.failure();
			case RETRY:
				return ListenableWorker.Result.retry();
			default:
				// Any other outcome throws rather than returning a result.
				throw new NoWhenBranchMatchedException();
		}
	}
}
