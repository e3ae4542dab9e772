/*
 * Reports the failed password attempt count from the injected PasswordAttemptCounter under
 * FailedPasswordAttempts, and is marked as needed for partial snapshots.
 */
package device.snapshot;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.util2.KeyValueStore;

public class FailedPasswordAttemptsSnapshotItem extends SnapshotItem {
	private static final String NAME = "FailedPasswordAttempts";
	private static final Logger LOG = LoggerFactory.getLogger(FailedPasswordAttemptsSnapshotItem.class);
	private final PasswordAttemptCounter attemptCounter;

	@Inject
	FailedPasswordAttemptsSnapshotItem(PasswordAttemptCounter attemptCounter) {
		this.attemptCounter = attemptCounter;
	}

	@Override
	public void add(KeyValueStore items) throws SnapshotException {
		try {
			items.putInteger(NAME, attemptCounter.getFailedAttempts());
		} catch (SecurityException | NullPointerException e) {
			LOG.info("Admin mode is not enabled {}", e.getMessage());
		}
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public boolean isNeededForPartialSnapshot() {
		return true;
	}
}
