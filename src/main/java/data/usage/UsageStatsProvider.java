/*
 * Creates a SerialBuffer for a NetworkType, possibly throwing CollectorException, and releases
 * resources.
 */
package data.usage;

import app.collection.CollectorException;
import app.serial.SerialBuffer;

public interface UsageStatsProvider {
    void release();

    SerialBuffer createConnection(NetworkType network) throws CollectorException;
}
