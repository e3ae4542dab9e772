package wifi.extensions;

/**
 * Network callbacks; bound to WifiNetworkEventObserver as a singleton.
 */
public interface NetworkEventObserver
{
    void unregister();

    void onNetworkAvailable();

    void onNetworkLost();

    void onWifiStateChanged();
}
