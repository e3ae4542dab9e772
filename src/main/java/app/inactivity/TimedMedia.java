/*
 * Base type for media entries. It holds a changeable path and a fixed start and end time, with
 * non-final time getters that subclasses override to read their own fields.
 */
package app.inactivity;

import kotlin.jvm.internal.DefaultConstructorMarker;

public class TimedMedia {
    /**
     * Not final, unlike the times. setMediaPath changes only this field, not any path a subclass
     * keeps separately.
     */
    private String mediaPath;
    private final String startTime;
    private final String endTime;

    public TimedMedia(String mediaPath, String startTime, String endTime) {
        this.mediaPath = mediaPath;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    // Default-argument constructor: bits 2 and 4 of mask leave startTime and endTime null.
    public TimedMedia(String mediaPath, String startTime, String endTime, int mask, DefaultConstructorMarker marker) {
        this(mediaPath, (mask & 2) != 0 ? null : startTime, (mask & 4) != 0 ? null : endTime);
    }

    public final String getMediaPath() {
        return this.mediaPath;
    }

    public final void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public String getStartTime() {
        return this.startTime;
    }

    public String getEndTime() {
        return this.endTime;
    }
}
