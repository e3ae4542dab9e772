/*
 * Schedules a periodic WorkManager job that runs AzureHeartbeatWorker at the interval taken from
 * the conditional access settings. The job runs only while the network is connected, and its first
 * run waits one full interval. Scheduling and cancelling both use the same unique work name, so at
 * most one heartbeat job exists at a time.
 */
package compliance.azure;

import androidx.work.Constraints;
import androidx.work.PeriodicWorkRequest;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.WorkManager;
import androidx.work.NetworkType;

import android.content.Context;

import azure.compliance.AzureConditionalAccessManager;

import com.google.inject.Inject;

import java.util.concurrent.TimeUnit;

import net.quaritor.mobicontrol.conditionalaccess.scheduler.AzureHeartbeatWorker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AzureHeartbeatScheduler {
	private static final long INTERVAL_MINUTES = 15;
	private static final String COMPLIANCE_TAG = "compliance.microsoft";

	private static final Logger LOG = LoggerFactory.getLogger(AzureHeartbeatScheduler.class);
	private final Context context;
	private final AzureConditionalAccessManager settings;

	@Inject
	public AzureHeartbeatScheduler(Context context, AzureConditionalAccessManager settings) {
		this.context = context;
		this.settings = settings;
	}

	public void cancelHeartbeat() {
		// Cancels by the same unique name that scheduleHeartbeat enqueues under.
		WorkManager.getInstance(context).cancelUniqueWork(COMPLIANCE_TAG);
	}

	public void scheduleHeartbeat() {
		Constraints constraints = new Constraints.Builder()
				.setRequiredNetworkType(NetworkType.CONNECTED).build();
		long intervalMinutes = settings.getHeartbeatIntervalMinutes();
		// WorkManager enforces a 15-minute minimum on periodic work and raises smaller repeat
		// intervals itself, so this branch only logs. The initial delay still uses the raw value,
		// so an interval of 5 gives a first run after 5 minutes and then every 15.
		if (intervalMinutes < INTERVAL_MINUTES) {
			LOG.warn("Cannot schedule an interval less than 15 minutes. Will round up to 15 minutes.");
		}
		PeriodicWorkRequest workRequest =
				new PeriodicWorkRequest.Builder(AzureHeartbeatWorker.class, intervalMinutes, TimeUnit.MINUTES)
				.setConstraints(constraints)
				.setInitialDelay(intervalMinutes, TimeUnit.MINUTES)
				.build();

		// REPLACE cancels any existing job with this name, so a changed interval takes effect on
		// the next call.
		WorkManager.getInstance(context)
				.enqueueUniquePeriodicWork(COMPLIANCE_TAG, ExistingPeriodicWorkPolicy.REPLACE, workRequest);
	}

}
