/*
 * Builder for WPA networks; the factory has already set the password, and the base reads the proxy
 * fields.
 */
package wifi.profile;

import java.util.Queue;

import wifi.NetworkSettingsBuilder;

class WpaProfileBuilder extends AbstractProfileBuilder {
    public WpaProfileBuilder(NetworkSettingsBuilder config, Queue<String> queue) {
        super(config, queue);
    }
}
