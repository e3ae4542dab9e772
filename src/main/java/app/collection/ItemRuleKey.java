package app.collection;

import app.schedule.Schedule;

/**
 * One collected item of one rule, with the schedule it is collected on. Two keys are equal when
 * they are of the same class and name the same item and rule.
 */
public class ItemRuleKey {

    private final int itemId;
    private final int ruleId;
    private final Schedule schedule;

    public ItemRuleKey(int itemId, int ruleId, Schedule schedule) {
        this.itemId = itemId;
        this.ruleId = ruleId;
        this.schedule = schedule;
    }

    public int getItemId() {
        return itemId;
    }

    /**
     * The item id under the name that content provider collectors use for their index.
     */
    public int getIndex() {
        return itemId;
    }

    public int getRuleId() {
        return ruleId;
    }

    public Schedule getSchedule() {
        return schedule;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ItemRuleKey that = (ItemRuleKey) o;
        return itemId == that.itemId && ruleId == that.ruleId;
    }

    @Override
    public int hashCode() {
        return 31 * itemId + ruleId;
    }

    @Override
    public String toString() {
        return "item=" + itemId + ", rule=" + ruleId;
    }
}
