package lockdown.wifi;

/**
 * Watches whether Wi-Fi is turned off under lockdown. No class calls a member of it.
 */
public interface WifiDisabledStateMonitor {
}
