/*
 * Writes a boolean EnrollmentStatus entry to full snapshots, computed by
 * EnrollmentStatus.isEnrolled from the injected value lookup.
 */
package device.snapshot;

import com.google.inject.Inject;

import app.kickoff.EnrollmentStatus;
import app.util2.KeyValueStore;
import app.util2.ValueLookup;

public class EnrollmentStatusItem extends SnapshotItem {
    private static final String ENROLLMENT_STATUS_KEY = "EnrollmentStatus";

    private final ValueLookup enrollmentProvider;

    @Inject
    public EnrollmentStatusItem(ValueLookup enrollmentProvider) {
        this.enrollmentProvider = enrollmentProvider;
    }

    @Override
    public void add(KeyValueStore items) throws SnapshotException {
        // The key is always written, true or false, unlike the items that omit their key when no
        // value is available.
        items.putBoolean(ENROLLMENT_STATUS_KEY, EnrollmentStatus.isEnrolled(enrollmentProvider));
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }

    @Override
    public String getName() {
        return ENROLLMENT_STATUS_KEY;
    }
}
