/*
 * Value holding what was read from settings for one system update policy: the numeric type, the
 * install window start and end, and the freeze periods as raw start and end date strings. Equality
 * and hash code cover all four fields. Several getters return the same field under two names.
 */
package app.systemupdate;

import java.util.List;
import java.util.Objects;

import kotlin.Pair;

public final class SystemUpdatePolicyData {
    /**
     * Type uses the numeric codes read by SystemUpdateType.fromMcType, for example 2 for a
     * windowed install.
     */
    private final int type;
    private final int startTime;
    private final int endTime;
    /**
     * Each pair is (start, end) in month-day text, parsed later by FreezePeriodPolicyFactory.
     */
    private final List<Pair<String, String>> freezePeriods;

    public SystemUpdatePolicyData(int type, int startTime, int endTime, List<Pair<String, String>> freezePeriods) {
        this.type = type;
        this.startTime = startTime;
        this.endTime = endTime;
        this.freezePeriods = freezePeriods;
    }

    public final int getType() {
        return this.type;
    }

    public final int getStartTime() {
        return this.startTime;
    }

    public final int getEndTime() {
        return this.endTime;
    }

    public final List<Pair<String, String>> getFreezePeriods() {
        return this.freezePeriods;
    }

    public final SystemUpdatePolicyData copy(int type, int startTime, int endTime, List<Pair<String, String>> freezePeriods) {
        return new SystemUpdatePolicyData(type, startTime, endTime, freezePeriods);
    }

    /**
     * Builds a copy where each set bit of mask takes that field from the source instead of from
     * the argument: 1 for type, 2 for start time, 4 for end time and 8 for freeze periods.
     * Example: mask 6 keeps the given type and list but copies start and end time from the source.
     */
    public static SystemUpdatePolicyData copyWithDefaults(SystemUpdatePolicyData systemUpdatePolicyData, int type, int startTime, int endTime, List list, int mask, Object extra) {
        if ((mask & 1) != 0) {
            type = systemUpdatePolicyData.type;
        }

        if ((mask & 2) != 0) {
            startTime = systemUpdatePolicyData.startTime;
        }

        if ((mask & 4) != 0) {
            endTime = systemUpdatePolicyData.endTime;
        }

        if ((mask & 8) != 0) {
            list = systemUpdatePolicyData.freezePeriods;
        }

        return systemUpdatePolicyData.copy(type, startTime, endTime, list);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof SystemUpdatePolicyData)) {
            return false;
        } else {
            SystemUpdatePolicyData otherObj = (SystemUpdatePolicyData) other;

            if (this.type != otherObj.type) {
                return false;
            }

            if (this.startTime != otherObj.startTime) {
                return false;
            }

            if (this.endTime != otherObj.endTime) {
                return false;
            }

            return Objects.equals(this.freezePeriods, otherObj.freezePeriods);
        }
    }

    public final int getEndTimeValue() {
        return this.endTime;
    }

    public final List<Pair<String, String>> getFreezePeriodList() {
        return this.freezePeriods;
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier hash over the same fields as equals, so equal objects hash alike.
        int result = this.type;

        result = result * 31 + this.startTime;
        result = result * 31 + this.endTime;
        result = result * 31 + this.freezePeriods.hashCode();

        return result;
    }

    public final int getStartTimeValue() {
        return this.startTime;
    }

    public final int getTypeValue() {
        return this.type;
    }

    @Override
    public String toString() {
        return "SystemUpdatePolicyData(type=" + this.type + ", startTime=" + this.startTime + ", endTime=" + this.endTime + ", freezePeriods=" + this.freezePeriods + ')';
    }
}
