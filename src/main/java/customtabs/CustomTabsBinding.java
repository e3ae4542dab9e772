package customtabs;

import androidx.browser.customtabs.CustomTabsClient;

/**
 * Receives the connection and disconnection of the custom tabs client.
 *
 */
public interface CustomTabsBinding {

    /**
     * Called when client is disconnected from the
     * custom tabs service.
     */
    void disconnect();

    /**
     * Called when client is connected to the
     * custom tabs service.
     *
     * @param client connected client.
     */
    void connect(final CustomTabsClient client);
}
