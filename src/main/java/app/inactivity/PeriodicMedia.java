/*
 * Media entry scheduled by a frequency, a date range and a daily time window, plus a mutable set
 * of concrete dates to play. The two times go to TimedMedia and are also kept here, where the
 * overridden getters read them. Equality, hashing and printing cover all eight fields, so two
 * entries match only if their date sets hold equal Date values. copy and copy$default build a new
 * instance, which may share the date set with the source.
 */
package app.inactivity;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Date;
import java.util.HashSet;

public final class PeriodicMedia extends TimedMedia {
    /**
     * The seven fields other than datesToPlay are nullable and stored as given, with no check that
     * frequency and frequencyUnit fit together.
     */
    private final Integer frequency;
    private final String mediaPath3;
    private final String frequencyUnit;
    private final String startDate;
    private final String endDate;
    private final String startTime2;
    private final String endTime2;
    /**
     * This is the only non-final field. setDatesToPlay can replace it and the set itself is
     * mutable, so the hash and equality of an instance can change after construction.
     */
    private HashSet<Date> datesToPlay;

    public PeriodicMedia(Integer frequency, String mediaPath3, String frequencyUnit, String startDate, String endDate, String startTime2, String endTime2, HashSet<Date> datesToPlay) {
        super(mediaPath3, startTime2, endTime2);
        // datesToPlay is the only argument passed to Intrinsics.checkNotNullParameter; every other field may be null.
        Intrinsics.checkNotNullParameter(datesToPlay, "datesToPlay");
        this.frequency = frequency;
        this.mediaPath3 = mediaPath3;
        this.frequencyUnit = frequencyUnit;
        this.startDate = startDate;
        this.endDate = endDate;
        this.startTime2 = startTime2;
        this.endTime2 = endTime2;
        this.datesToPlay = datesToPlay;
    }

    // Default-argument constructor: bit 128 of mask starts with an empty set of dates.
    public PeriodicMedia(Integer frequency, String mediaPath3, String frequencyUnit, String startDate, String endDate, String startTime2, String endTime2, HashSet datesToPlay, int mask, DefaultConstructorMarker marker) {
        this(frequency, mediaPath3, frequencyUnit, startDate, endDate, startTime2, endTime2, (mask & 128) != 0 ? new HashSet() : datesToPlay);
    }

    // Each set bit of mask keeps the current value of the matching field.
    public static PeriodicMedia copy$default(PeriodicMedia periodicMedia, Integer frequency, String mediaPath, String frequencyUnit, String startDate, String endDate, String startTime, String endTime, HashSet datesToPlay, int mask, Object obj) {
        // Worked example: mask 254 sets every bit from 2 to 128 but not bit 1, so only frequency
        // comes from the argument and the other seven fields are kept.
        Integer newFrequency = (mask & 1) != 0 ? periodicMedia.frequency : frequency;
        String newMediaPath = (mask & 2) != 0 ? periodicMedia.mediaPath3 : mediaPath;
        String newFrequencyUnit = (mask & 4) != 0 ? periodicMedia.frequencyUnit : frequencyUnit;
        String newStartDate = (mask & 8) != 0 ? periodicMedia.startDate : startDate;
        String newEndDate = (mask & 16) != 0 ? periodicMedia.endDate : endDate;
        String newStartTime = (mask & 32) != 0 ? periodicMedia.startTime2 : startTime;
        String newEndTime = (mask & 64) != 0 ? periodicMedia.endTime2 : endTime;
        // With bit 128 set, the copy gets the same HashSet instance, so a date added through
        // either object shows in both.
        return periodicMedia.copy(newFrequency, newMediaPath, newFrequencyUnit, newStartDate, newEndDate, newStartTime, newEndTime, (mask & 128) != 0 ? periodicMedia.datesToPlay : datesToPlay);
    }

    public final Integer getFrequency() {
        return this.frequency;
    }

    public final String getMediaPath3() {
        return this.mediaPath3;
    }

    public final String getFrequencyUnit() {
        return this.frequencyUnit;
    }

    public final String getStartDate() {
        return this.startDate;
    }

    public final String getEndDate() {
        return this.endDate;
    }

    /**
     * Returns the field kept here, which holds the same value the constructor passed to TimedMedia
     * as its start time.
     */
    @Override
    public String getStartTime() {
        return this.startTime2;
    }

    @Override
    public String getEndTime() {
        return this.endTime2;
    }

    public final HashSet<Date> getDatesToPlay() {
        return this.datesToPlay;
    }

    public final void setDatesToPlay(HashSet<Date> datesToPlay) {
        Intrinsics.checkNotNullParameter(datesToPlay, "<set-?>");
        this.datesToPlay = datesToPlay;
    }

    /**
     * getFrequencyValue through getDatesSet read the same fields as the getters above and add no
     * conversion.
     */
    public final Integer getFrequencyValue() {
        return this.frequency;
    }

    public final String getFrequencyUnitName() {
        return this.frequencyUnit;
    }

    public final String getMediaPathValue() {
        return this.mediaPath3;
    }

    public final String getStartDateValue() {
        return this.startDate;
    }

    public final String getEndDateString() {
        return this.endDate;
    }

    public final String getStartTimeValue() {
        return this.startTime2;
    }

    public final String getEndTimeValue() {
        return this.endTime2;
    }

    public final HashSet<Date> getDatesSet() {
        return this.datesToPlay;
    }

    public int hashCode() {
        Integer freq = this.frequency;
        // Worked example: with all seven nullable fields null and an empty set, every term is 0
        // and the empty HashSet hashes to 0, so the result is 0.
        int result = (freq == null ? 0 : freq.hashCode()) * 31;
        String path = this.mediaPath3;
        result = (result + (path == null ? 0 : path.hashCode())) * 31;
        String unit = this.frequencyUnit;
        result = (result + (unit == null ? 0 : unit.hashCode())) * 31;
        String start = this.startDate;
        result = (result + (start == null ? 0 : start.hashCode())) * 31;
        String end = this.endDate;
        result = (result + (end == null ? 0 : end.hashCode())) * 31;
        String startClock = this.startTime2;
        result = (result + (startClock == null ? 0 : startClock.hashCode())) * 31;
        String endClock = this.endTime2;
        // datesToPlay is hashed without a null guard because the constructor and setter reject
        // null. A HashSet's hash is the sum of its elements' hashes, so insertion order does not
        // matter.
        return ((result + (endClock == null ? 0 : endClock.hashCode())) * 31) + this.datesToPlay.hashCode();
    }

    public String toString() {
        return "PeriodicMedia(frequency=" + this.frequency + ", mediaPath=" + this.mediaPath3 + ", frequencyUnit=" + this.frequencyUnit + ", startDate=" + this.startDate + ", endDate=" + this.endDate + ", startTime=" + this.startTime2 + ", endTime=" + this.endTime2 + ", datesToPlay=" + this.datesToPlay + ")";
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PeriodicMedia)) {
            return false;
        }
        PeriodicMedia periodicMedia = (PeriodicMedia) other;
        // Intrinsics.areEqual treats two nulls as equal. The date sets are compared with
        // HashSet.equals, which needs the same elements regardless of insertion order.
        if (!Intrinsics.areEqual(this.frequency, periodicMedia.frequency) || !Intrinsics.areEqual(this.mediaPath3, periodicMedia.mediaPath3) || !Intrinsics.areEqual(this.frequencyUnit, periodicMedia.frequencyUnit) || !Intrinsics.areEqual(this.startDate, periodicMedia.startDate) || !Intrinsics.areEqual(this.endDate, periodicMedia.endDate) || !Intrinsics.areEqual(this.startTime2, periodicMedia.startTime2) || !Intrinsics.areEqual(this.endTime2, periodicMedia.endTime2) || !Intrinsics.areEqual(this.datesToPlay, periodicMedia.datesToPlay)) {
            return false;
        }
        return true;
    }

    public final PeriodicMedia copy(Integer frequency, String mediaPath3, String frequencyUnit, String startDate, String endDate, String startTime2, String endTime2, HashSet<Date> datesToPlay) {
        // Runs the same null check as the constructor, then builds a new instance that holds the
        // given set reference rather than a copy of it.
        Intrinsics.checkNotNullParameter(datesToPlay, "datesToPlay");
        return new PeriodicMedia(frequency, mediaPath3, frequencyUnit, startDate, endDate, startTime2, endTime2, datesToPlay);
    }
}
