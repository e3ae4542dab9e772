/*
 * Media entry with a string frequency and a start and end time. It passes its path and times to
 * TimedMedia while keeping its own copies for the overridden getters, equality, hashing and
 * printing. Its constructor and copy take the end time before the start time, the reverse of
 * TimedMedia's order.
 */
package app.inactivity;

import kotlin.jvm.internal.Intrinsics;

public final class WeeklyMedia extends TimedMedia {
    private final String mediaPath4;
    private final String frequency;
    private final String endTime3;
    private final String startTime3;

    /**
     * Argument order is path, frequency, end, start, so swapping the last two at a call site swaps
     * the time window without any error.
     */
    public WeeklyMedia(String mediaPath4, String frequency, String endTime3, String startTime3) {
        // Reorders the arguments into TimedMedia's path, start, end order, so the inherited fields
        // match this object's times.
        super(mediaPath4, startTime3, endTime3);
        this.mediaPath4 = mediaPath4;
        this.frequency = frequency;
        this.endTime3 = endTime3;
        this.startTime3 = startTime3;
    }

    // Each set bit of mask keeps the current value of the matching field.
    public static WeeklyMedia copy$default(WeeklyMedia weeklyMedia, String path, String frequency, String endTime, String startTime, int mask, Object obj) {
        // Bits follow the parameter order: 1 path, 2 frequency, 4 endTime, 8 startTime. For
        // example, mask 12 keeps both times and replaces path and frequency.
        if ((mask & 1) != 0) {
            path = weeklyMedia.mediaPath4;
        }
        if ((mask & 2) != 0) {
            frequency = weeklyMedia.frequency;
        }
        if ((mask & 4) != 0) {
            endTime = weeklyMedia.endTime3;
        }
        if ((mask & 8) != 0) {
            startTime = weeklyMedia.startTime3;
        }
        return weeklyMedia.copy(path, frequency, endTime, startTime);
    }

    public final String getMediaPath4() {
        return this.mediaPath4;
    }

    public final String getFrequency() {
        return this.frequency;
    }

    @Override
    public String getEndTime() {
        return this.endTime3;
    }

    @Override
    public String getStartTime() {
        return this.startTime3;
    }

    /**
     * getMediaPathValue through getWeeklyStartTime return the same four fields as the getters
     * above.
     */
    public final String getMediaPathValue() {
        return this.mediaPath4;
    }

    public final String getFrequencyValue() {
        return this.frequency;
    }

    public final String getWeeklyEndTime() {
        return this.endTime3;
    }

    public final String getWeeklyStartTime() {
        return this.startTime3;
    }

    /**
     * Hashes only the four fields declared here. The base path, which setMediaPath can change,
     * plays no part.
     */
    public int hashCode() {
        String path = this.mediaPath4;
        int result = (path == null ? 0 : path.hashCode()) * 31;
        String freq = this.frequency;
        result = (result + (freq == null ? 0 : freq.hashCode())) * 31;
        String end = this.endTime3;
        result = (result + (end == null ? 0 : end.hashCode())) * 31;
        String start = this.startTime3;
        return result + (start != null ? start.hashCode() : 0);
    }

    public String toString() {
        return "WeeklyMedia(path=" + this.mediaPath4 + ", frequency=" + this.frequency + ", endTime=" + this.endTime3 + ", startTime=" + this.startTime3 + ")";
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof WeeklyMedia)) {
            return false;
        }
        WeeklyMedia weeklyMedia = (WeeklyMedia) other;
        if (!Intrinsics.areEqual(this.mediaPath4, weeklyMedia.mediaPath4) || !Intrinsics.areEqual(this.frequency, weeklyMedia.frequency) || !Intrinsics.areEqual(this.endTime3, weeklyMedia.endTime3) || !Intrinsics.areEqual(this.startTime3, weeklyMedia.startTime3)) {
            return false;
        }
        return true;
    }

    /**
     * Takes its arguments in the same end-before-start order as the constructor.
     */
    public final WeeklyMedia copy(String path, String frequency, String endTime, String startTime) {
        return new WeeklyMedia(path, frequency, endTime, startTime);
    }
}
