/*
 * Media entry that has only a path and no time window. It passes the path to TimedMedia with both
 * times left null, and uses its own copy of the path for equality, hashing, printing and copying.
 */
package app.inactivity;

import kotlin.jvm.internal.Intrinsics;

public final class AlwaysPlayMedia extends TimedMedia {
    private final String mediaPath2;

    public AlwaysPlayMedia(String mediaPath2) {
        // Mask 6 is bits 2 and 4, so the TimedMedia default constructor passes null for both
        // times, and the inherited getStartTime and getEndTime return null.
        super(mediaPath2, null, null, 6, null);
        this.mediaPath2 = mediaPath2;
    }

    // Bit 1 of mask keeps the current media path.
    public static AlwaysPlayMedia copy$default(AlwaysPlayMedia alwaysPlayMedia, String mediaPath2, int mask, Object obj) {
        return alwaysPlayMedia.copy((mask & 1) != 0 ? alwaysPlayMedia.mediaPath2 : mediaPath2);
    }

    public final String getMediaPath2() {
        return this.mediaPath2;
    }

    @Override
    public int hashCode() {
        String path = this.mediaPath2;
        return path == null ? 0 : path.hashCode();
    }

    @Override
    public String toString() {
        return "AlwaysPlayMedia(mediaPath=" + this.mediaPath2 + ")";
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AlwaysPlayMedia)) {
            return false;
        }
        AlwaysPlayMedia alwaysPlayMedia = (AlwaysPlayMedia) other;
        // Only mediaPath2 is compared. A later TimedMedia.setMediaPath changes the base path but
        // not this field, so it has no effect on equality.
        if (!Intrinsics.areEqual(this.mediaPath2, alwaysPlayMedia.mediaPath2)) {
            return false;
        }
        return true;
    }

    public final AlwaysPlayMedia copy(String mediaPath2) {
        return new AlwaysPlayMedia(mediaPath2);
    }

    public final String component1() {
        return mediaPath2;
    }
}
