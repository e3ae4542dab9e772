/*
 * Base for collectors: each subclass builds a CollectedItem holding a timestamped record, and the
 * base turns that item into an alert string or passes itself with its rule key to the injected
 * task factory. setKey must run before createTask, because the factory receives whatever key was
 * last set, or null.
 */
package app.collection;

import java.io.IOException;

import net.quaritor.mobicontrol.MobiControlException;

import app.alerts2.AlertSource;
import app.serial.SerialBuffer;

public abstract class CollectorBase implements AlertSource {

    /**
     * Length of the leading timestamp that getAlertValue skips before reading the value.
     */
    private static final int SIZE = 8; // bytes

    public static final String DEFAULT_VALUE = "";

    private final CollectionTaskFactory factory;
    private ItemRuleKey key;

    protected CollectorBase(CollectionTaskFactory factory) {
        this.factory = factory;
    }

    public void start() {}

    public CollectionTask createTask(long retentionTime) {
        return factory.create(key, this, retentionTime);
    }

    protected ItemRuleKey getKey() {
        return key;
    }

    public void setKey(ItemRuleKey key) {
        this.key = key;
    }

    public abstract CollectedItem collect() throws CollectorException;

    public void stop() {}

    /**
     * Gets data collected by the collector. Reads the value that follows the timestamp in the
     * byte buffer according to its type.
     *
     * @return the collected value.
     */
    @Override
    public String getAlertValue() throws MobiControlException {

        CollectedItem item =  collect();
        String value;

        // Skip timestamp info
        SerialBuffer buffer = item.getData();
        try {
            buffer.setPosition(SIZE);
            boolean er = buffer.isLittleEndian();
            // Numeric values are read big-endian; the buffer's own byte order is saved in er and
            // put back afterwards, so the buffer is left as it was found.
            buffer.setLittleEndian(false);
            switch (item.getType()) {
                case COLLECTION_TYPE_BYTE:
                    value = Byte.toString(buffer.readByteValue());
                    break;

                case COLLECTION_TYPE_INT:
                    value = Integer.toString(buffer.readCount());
                    break;

                case COLLECTION_TYPE_BIGINT:
                    value = Long.toString(buffer.readLong());
                    break;

                case COLLECTION_TYPE_STRING:
                    // Strings are read with the buffer's own byte order, not the forced big-endian
                    // one.
                    buffer.setLittleEndian(er);
                    value = buffer.readString();
                    break;

                // Unknown types give the empty DEFAULT_VALUE instead of failing.
                default:
                    value = DEFAULT_VALUE;
            }
            buffer.setLittleEndian(er);
        } catch (IOException e) {
            throw new MobiControlException(e);
        }

        return value;
    }
}
