/*
 * Mutable model of one configuration item's row in the apply-status list. Name, feature type and a
 * Progress object are fixed at construction, while status, failure result, message and subtitle
 * change as applying proceeds.
 */
package ui.applystatus;

import app.enrollment4.ConfigurationItemType;
import app.events2.FailureType;
import app.events2.Progress;

public class ApplyEntry {
    private final String name;
    private final ConfigurationItemType feature;
    /**
     * Owned by the entry and never replaced; recordTiming copies into it, and the start and end
     * getters read its offset and size.
     */
    private final Progress timing;
    private ApplyStatus status;
    private FailureType result;
    private String resultMessage;
    private String subtitle;

    public ApplyEntry(String name, ConfigurationItemType feature, ApplyStatus status) {
        this.name = name;
        this.feature = feature;
        this.status = status;
        timing = new Progress();
    }

    public FailureType getResult() {
        return result;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getName() {
        return name;
    }

    public long getStartTime() {
        return timing.getOffset();
    }

    public ApplyStatus getStatus() {
        return status;
    }

    public long getEndTime() {
        return timing.getSize();
    }

    public ConfigurationItemType getFeature() {
        return feature;
    }

    /**
     * Relies on Progress.equals against the stored object, so the answer depends on the values
     * last recorded.
     */
    public boolean matchesTiming(Progress timing) {
        return this.timing.equals(timing);
    }

    public void setResult(FailureType result, String resultMessage) {
        this.result = result;
        this.resultMessage = resultMessage;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setStatus(ApplyStatus status) {
        this.status = status;
    }

    /**
     * Updates the owned Progress in place via copyFrom instead of swapping the reference, which
     * stays final.
     */
    public synchronized void recordTiming(Progress timing) {
        this.timing.copyFrom(timing);
    }
}
