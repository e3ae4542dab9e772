package app.telemetry;

import app.collection.CollectionType;
import app.serial.SerialBuffer;

/**
 * The data collected for one item of one rule at one run, with its type.
 */
public class CollectedDataRecord {

    private final int itemId;
    private final int ruleId;
    private final CollectionType type;
    private final SerialBuffer data;

    public CollectedDataRecord(int itemId, int ruleId, SerialBuffer data, CollectionType type) {
        this.itemId = itemId;
        this.ruleId = ruleId;
        this.data = data;
        this.type = type;
    }

    public CollectedDataRecord(int itemId, int ruleId, CollectionType type, SerialBuffer data) {
        this(itemId, ruleId, data, type);
    }

    public int getItemId() {
        return itemId;
    }

    public int getRuleId() {
        return ruleId;
    }

    public CollectionType getType() {
        return type;
    }

    public SerialBuffer getData() {
        return data;
    }

    /**
     * Whether anything was collected: a buffer holding at least one byte.
     */
    public boolean hasData() {
        return data != null && data.getLimit() > 0;
    }
}
