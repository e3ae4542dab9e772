package compliance.azure;

import a5.d_2;
import a5.f0_2;
import a5.h_2;
import a5.o0;
import a5.w;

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
		o0.h(context).b(COMPLIANCE_TAG);
	}

	public void scheduleHeartbeat() {
		d_2 constraints = new d_2.a_2()
				.d(w.CONNECTED).b();
		long intervalMinutes = settings.getHeartbeatIntervalMinutes();
		// This only warns. intervalMinutes is passed on unchanged even below 15.
		if (intervalMinutes < INTERVAL_MINUTES) {
			LOG.warn("Cannot schedule an interval less than 15 minutes. Will round up to 15 minutes.");
		}
		f0_2 workRequest =
				new f0_2.a_2(AzureHeartbeatWorker.class, intervalMinutes, TimeUnit.MINUTES)
				.j(constraints)
				.m(intervalMinutes, TimeUnit.MINUTES)
				.b();

		// Enqueued under the same tag that cancelHeartbeat uses, with the REPLACE policy.
		o0.h(context)
				.e(COMPLIANCE_TAG, h_2.REPLACE, workRequest);
	}

}
