/*
 * Base for the Wi-Fi profile builders. It holds a settings builder and the queue of remaining
 * string parameters, and build() runs prepare() before building the settings. The base prepare()
 * reads the proxy fields from the queue, so subclasses read their own fields first and call
 * super.prepare() at the end to keep the queue order.
 */
package wifi.profile;

import java.util.Queue;

import exceptions.ProfileException;
import wifi.NetworkSettingsBuilder;
import wifi.WifiSettings2;

abstract class AbstractProfileBuilder implements ProfileBuilder {
    private final NetworkSettingsBuilder config;
    private final Queue<String> queue;

    public AbstractProfileBuilder(NetworkSettingsBuilder config, Queue<String> queue) {
        this.config = config;
        this.queue = queue;
    }

    /**
     * A "1" flag is followed by the host and then the port. Any other value, or an empty queue,
     * consumes only the flag and leaves the proxy unset.
     */
    private void applyCredentials() {
        if ("1".equals(queue.poll())) {
            config.withProxyHost(queue.poll());
            config.withProxyPort(queue.poll());
        }
    }

    @Override
    public void setCredentials(Object... params) {
        /* stub */
    }

    @Override
    public void cancel() {
        /* stub */
    }

    @Override
    public WifiSettings2 build() throws ProfileException {
        prepare();
        return config.build();
    }

    protected void prepare() throws ProfileException {
        applyCredentials();
    }

    protected NetworkSettingsBuilder getConfig() {
        return config;
    }

    protected Queue<String> getQueue() {
        return queue;
    }
}
