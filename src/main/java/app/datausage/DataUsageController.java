package app.datausage;

import app.collection.CollectorException;

import app.messagebus.Message2;
import app.messagebus.MessageDeliveryException;
import app.messagebus.MessageReceiver;

import app.serial.SerialBuffer;

import data.usage.NetworkType;

/**
 * The controller responsible to start listen data usage change
 * or collect data stats on demand
 */
public interface DataUsageController extends MessageReceiver {
    /**
     * Start the listening for any data usage changes
     * such as network connection changes
     */
    void start(NetworkType currentNetStatus);

    /**
     * Stop the listening for any data usage change
     */
    void stop();

    /**
     * Collect the latest data usage stats
     */
    SerialBuffer collectUsage(final NetworkType usageType) throws CollectorException;

    /**
     * Bus messages such as the shutdown event arrive here. Implementations may throw
     * MessageDeliveryException.
     */
    @Override
    void receive(Message2 message) throws MessageDeliveryException;
}
