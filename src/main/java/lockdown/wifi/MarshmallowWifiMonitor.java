package lockdown.wifi;

/**
 * The lockdown module's Wi-Fi disabled state monitor.
 */
public class MarshmallowWifiMonitor implements WifiDisabledStateMonitor {
}
