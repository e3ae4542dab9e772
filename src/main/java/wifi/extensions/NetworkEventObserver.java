/*
 * Callbacks for network and Wi-Fi events, plus register and unregister to start and stop
 * observing.
 */
package wifi.extensions;

public interface NetworkEventObserver
{
    void register();

    void unregister();

    void onNetworkAvailable();

    void onNetworkLost();

    void onWifiStateChanged();
}
