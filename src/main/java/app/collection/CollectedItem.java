package app.collection;

import app.serial.SerialBuffer;

/**
 * Collected data and the type of the data.
 *
 */
public class CollectedItem {

    private final CollectionType type;
    private final SerialBuffer data;

    public CollectedItem(CollectionType type, SerialBuffer data) {
        this.type = type;
        this.data = data;
    }

    /**
     * Get the data. The first 8 bytes is timestamp and rest is the actual data.
     *
     * @return data
     */
    public SerialBuffer getData() {
        // The buffer is returned as held, not copied, so a caller that writes to it changes this
        // item.
        return data;
    }

    /**
     * Get the type of teh data.
     *
     * @return type
     */
    public CollectionType getType() {
        return type;
    }
}
