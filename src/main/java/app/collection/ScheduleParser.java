/*
 * Parses a rule value, a key-value string, into an ItemBatch. The ITM entry lists item ids, and
 * each is paired with a schedule loaded from the schedule store by checksum, rule id, item id and
 * section. DEVH and DEVL are scaled by 1024 to give the batch start and end. Number format errors
 * are wrapped in RuleParseException. The Constants helper exposes the key names and the list and
 * section helpers used by the parse.
 */
package app.collection;

import com.google.inject.Inject;

import app.schedule.Schedule;
import app.util2.KeyValueStore;
import app.util2.Preconditions2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

@SuppressWarnings("WeakerAccess")
public final class ScheduleParser {
    public static final Constants CONSTANTS = new Constants();
    private static final String CHECKSUM_KEY = "CS0";
    private static final String DEVICE_HIGH_KEY = "DEVH";
    private static final String DEVICE_LOW_KEY = "DEVL";
    private static final String ITEM_KEY = "ITM";
    private static final int BUFFER_SIZE = 1024;

    private final ScheduleSettingsStore scheduleStorage;

    @Inject
    public ScheduleParser(ScheduleSettingsStore scheduleStorage) {
        this.scheduleStorage = scheduleStorage;
    }

    private final ItemBatch parseBatch(String keyValue, int ruleId, String section) {
        KeyValueStore store = new KeyValueStore(keyValue);

        // A missing ITM gives an empty list, so the batch has no items but still carries the DEVH
        // and DEVL times.
        List<Integer> itemIds = Constants.parseIntList(CONSTANTS, store.getString(ITEM_KEY));
        // Insertion order is kept here, but ItemBatch copies the set into a HashSet.
        Set<ItemRuleKey> collectItems = new LinkedHashSet<ItemRuleKey>();

        for (Integer itemId : itemIds) {
            // CS0 is read inside the loop but is the same for every item; it defaults to 0 when
            // absent.
            int checksum = store.getInt(CHECKSUM_KEY, 0);
            Schedule schedule = this.scheduleStorage.load(String.valueOf(checksum), ruleId, itemId, section);

            if (schedule == null) {
                // An item without a stored schedule yields an empty batch for the whole rule.
                return new ItemBatch(Collections.<ItemRuleKey>emptySet(), 0L, 0L);
            }

            // The rule id is kept only for the TEM section. For example, rule 7 and item 3 give
            // key (3, 0) in DataCollection and (3, 7) in TEM.
            ItemRuleKey items = new ItemRuleKey(itemId, Constants.isTemSection(CONSTANTS, section) ? ruleId : 0, schedule);
            collectItems.add(items);
        }

        // Computed in long, so a stored value above 2097151 does not wrap. Example: DEVH 5
        // gives a start of 5 * 1024 = 5120.
        long startTime = (long) store.getInt(DEVICE_HIGH_KEY, 0) * BUFFER_SIZE;
        long endTime = (long) store.getInt(DEVICE_LOW_KEY, 0) * BUFFER_SIZE;
        return new ItemBatch(collectItems, startTime, endTime);
    }

    public final ItemBatch parseSchedule(String value, int ruleId, String section) {
        Preconditions2.checkNotNullWithMessage(value, "value parameter can't be null.");
        try {
            return this.parseBatch(value, ruleId, section);
        } catch (NumberFormatException cause) {
            throw new RuleParseException(value, cause);
        }
    }

    public static final String getDeviceHighKey() {
        return DEVICE_HIGH_KEY;
    }

    public static final String getDeviceLowKey() {
        return DEVICE_LOW_KEY;
    }

    public static final String getItemKey() {
        return ITEM_KEY;
    }

    public static final String getChecksumKey() {
        return CHECKSUM_KEY;
    }

    public static final int getBufferSize() {
        return BUFFER_SIZE;
    }

    @SuppressWarnings("unused")
    public static final class Constants {
        public final String getDeviceHighKey() {
            return DEVICE_HIGH_KEY;
        }

        public final String getDeviceLowKey() {
            return DEVICE_LOW_KEY;
        }

        public final String getItemKey() {
            return ITEM_KEY;
        }

        public final String getChecksumKey() {
            return CHECKSUM_KEY;
        }

        public final int getBufferSize() {
            return BUFFER_SIZE;
        }

        private final boolean matchesTem(String section) {
            // Same text as CollectionRepository.TEM_KEY; the comparison is case-sensitive and
            // returns false for null.
            return "TEM".equals(section);
        }

        // Strips quotes and parses a comma separated list of integers.
        private final List<Integer> parseIntList(String value) {
            List<String> items = new ArrayList<>();
            if (value != null) {
                // Quotes are removed before splitting, so '1','2' parses to [1, 2].
                String strippedValue = value.replace("'", "");
                // A limit of -1 keeps trailing empty strings, so 1,2, or an empty value produces
                // an empty entry that fails to parse.
                items.addAll(Arrays.asList(strippedValue.split(",", -1)));
            }

            List<Integer> collectedList = new ArrayList<>(items.size());
            for (String item : items) {
                // Integer.parseInt does not trim, so a space around a number also throws.
                collectedList.add(Integer.parseInt(item));
            }

            return collectedList;
        }

        public static final boolean isTemSection(Constants constants, String section) {
            return constants.matchesTem(section);
        }

        public static final List<Integer> parseIntList(Constants constants, String value) {
            return constants.parseIntList(value);
        }

        private Constants() {
        }
    }
}
