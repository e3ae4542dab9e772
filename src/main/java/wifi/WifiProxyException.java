/*
 * Checked exception carrying only a message; WifiProxyManager2.configureWifiProxy declares it.
 */
package wifi;

public final class WifiProxyException extends Exception {
    public WifiProxyException(String s) {
        super(s);
    }
}
