/*
 * Holds, in one process-wide instance, the SSID the priority logic prefers and whether the device
 * is known to be on it.
 */
package wifi.extensions;

public final class PreferredSsidState
{
    public static final PreferredSsidState instance = new PreferredSsidState();
    /**
     * Both fields are static, so every use of the instance sees the same values. The SSID starts
     * empty rather than null, and reset restores that, so callers can call length or equals on it
     * unless someone sets null.
     */
    private static String preferredSsid = "";
    private static boolean preferredConnected;

    private PreferredSsidState()
    {
    }

    public synchronized void reset()
    {
        preferredSsid = "";
        preferredConnected = false;
    }

    public synchronized String getPreferredSsid()
    {
        return preferredSsid;
    }

    public synchronized boolean isPreferredConnected()
    {
        return preferredConnected;
    }

    public synchronized void setPreferredSsid(String preferredSsid)
    {
        PreferredSsidState.preferredSsid = preferredSsid;
    }

    public synchronized void setPreferredConnected(boolean preferredConnected)
    {
        PreferredSsidState.preferredConnected = preferredConnected;
    }
}
