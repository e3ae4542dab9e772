/*
 * Builder for WEP networks; the factory has already set the password, and the base reads the proxy
 * fields.
 */
package wifi.profile;

import java.util.Queue;

import wifi.NetworkSettingsBuilder;

class WepProfileBuilder extends AbstractProfileBuilder {
    public WepProfileBuilder(NetworkSettingsBuilder config, Queue<String> queue) {
        super(config, queue);
    }
}
