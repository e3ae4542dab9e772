/*
 * Reads the system update policy settings section and assembles it into a SystemUpdatePolicyData.
 * Single values are read by key. Freeze periods are read by index, from zero up to the stored
 * count, and each index gives one start and one end date string. Missing entries fall back to
 * defaults: type 0, start and end -1, count 0, and an empty string for dates.
 */
package app.systemupdate;

import java.util.ArrayList;

import javax.inject.Inject;

import app.settings.SectionPayload;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;

import kotlin.Pair;
import kotlin.jvm.internal.DefaultConstructorMarker;

public class SystemUpdatePolicyStorage extends SectionPayload {

    public static final Companion Companion = new Companion(null);

    private static final String SECTION = "SystemUpdatePolicy";
    private static final String POLICY_KEY = "SystemUpdatePolicy";
    private static final String START_TIME_KEY = "StartTime";
    private static final String END_TIME_KEY = "EndTime";
    private static final String FREEZE_COUNT_KEY = "UpdateFreezePeriodCount";
    private static final String FREEZE_START_KEY = "UpdateFreezePeriodStartDate";
    private static final String FREEZE_END_KEY = "UpdateFreezePeriodEndDate";

    private static final SettingsKey POLICY_ENTRY = SettingsKey.forSectionAndKey(SECTION, POLICY_KEY);
    private static final SettingsKey START_TIME_ENTRY = SettingsKey.forSectionAndKey(SECTION, START_TIME_KEY);
    private static final SettingsKey END_TIME_ENTRY = SettingsKey.forSectionAndKey(SECTION, END_TIME_KEY);
    private static final SettingsKey FREEZE_COUNT_ENTRY = SettingsKey.forSectionAndKey(SECTION, FREEZE_COUNT_KEY);
    private static final SettingsKey FREEZE_START_ENTRY = SettingsKey.forSectionAndKey(SECTION, FREEZE_START_KEY);
    private static final SettingsKey FREEZE_END_ENTRY = SettingsKey.forSectionAndKey(SECTION, FREEZE_END_KEY);

    @Inject
    public SystemUpdatePolicyStorage(SettingsStorage storage) {
        // The superclass keeps the storage as the field that each getter below reads.
        super(SECTION, storage);
    }

    private int getEndTimeSetting() {
        // The -1 default goes to the platform unchanged when the type is windowed, and there it
        // falls outside the minute range and is rejected.
        Object value = this.storage.getValue(END_TIME_ENTRY).getInteger().or(-1);
        return (Integer) value;
    }

    private int getFreezePeriodCount() {
        // With no count stored, zero freeze periods are read even if indexed dates exist.
        Object value = this.storage.getValue(FREEZE_COUNT_ENTRY).getInteger().or(0);
        return (Integer) value;
    }

    public final String getFreezePeriodEndDate(int index) {
        Object value = this.storage.getValue(FREEZE_END_ENTRY.withIndex(index)).getString().or("");
        return (String) value;
    }

    public final String getFreezePeriodStartDate(int index) {
        Object value = this.storage.getValue(FREEZE_START_ENTRY.withIndex(index)).getString().or("");
        return (String) value;
    }

    private int getStartTimeSetting() {
        Object value = this.storage.getValue(START_TIME_ENTRY).getInteger().or(-1);
        return (Integer) value;
    }

    private int getTypeSetting() {
        // A missing type reads as 0, which fromMcType maps to TYPE_DEFAULT, so no policy is set.
        Object value = this.storage.getValue(POLICY_ENTRY).getInteger().or(0);

        return (Integer) value;
    }

    /**
     * Reads each setting fresh on every call; nothing is cached between calls.
     */
    public final SystemUpdatePolicyData readPolicy() {
        int type = getTypeSetting();
        int startTime = getStartTimeSetting();
        int endTime = getEndTimeSetting();

        int freezePeriodCount = getFreezePeriodCount();
        // Example: a count of 2 reads the start and end dates at indices 0 and 1 into two pairs,
        // in index order.
        ArrayList<Pair<String, String>> freezePeriodList = new ArrayList<>(freezePeriodCount);

        for (int i = 0; i < freezePeriodCount; i++) {
            String startDate = getFreezePeriodStartDate(i);
            String endDate = getFreezePeriodEndDate(i);

            freezePeriodList.add(new Pair<>(startDate, endDate));
        }

        return new SystemUpdatePolicyData(type, startTime, endTime, freezePeriodList);
    }

    public static final class Companion {

        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

}
