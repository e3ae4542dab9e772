/*
 * Rule key for a content provider collector; it adds a collector id and a send-only-if-different
 * flag to the index and interval schedule kept by ItemRuleKey.
 */
package app.collection;

import java.util.Objects;

import app.schedule.IntervalSchedule;

final class ContentProviderCollector extends ItemRuleKey {

    private final String collectorId;
    private final boolean sendOnlyIfDifferent;

    ContentProviderCollector(
            String collectorId, int contentProviderId, IntervalSchedule schedule, boolean sendOnlyIfDifferent) {
        // The constructor's contentProviderId becomes the index, and the second superclass
        // argument is always 0.
        super(contentProviderId, 0, schedule);
        this.collectorId = collectorId;
        this.sendOnlyIfDifferent = sendOnlyIfDifferent;
    }

    String getCollectorId() {
        return collectorId;
    }

    @Override
    public IntervalSchedule getSchedule() {
        return (IntervalSchedule) super.getSchedule();
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) return false;
        ContentProviderCollector that = (ContentProviderCollector) o;
        return Objects.equals(collectorId, that.collectorId) &&
                (sendOnlyIfDifferent == that.sendOnlyIfDifferent);
    }

    boolean isSendOnlyIfDifferent() {
        return sendOnlyIfDifferent;
    }

    @Override
    public int hashCode() {
        // Hashes the collectorId+index string, so "calls" and 2 give the hash of "calls2"; the
        // flag that equals compares does not affect it.
        return (collectorId + getIndex()).hashCode();
    }
}
