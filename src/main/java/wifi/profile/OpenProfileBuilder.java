/*
 * Builder for open networks; it adds nothing, so only the base proxy fields are read.
 */
package wifi.profile;

import java.util.Queue;

import wifi.NetworkSettingsBuilder;

class OpenProfileBuilder extends AbstractProfileBuilder {
    public OpenProfileBuilder(NetworkSettingsBuilder config, Queue<String> queue) {
        super(config, queue);
    }
}
