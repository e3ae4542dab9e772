/*
 * Single-method contract for starting a Bluetooth scan that reports to a DiscoveryListener.
 */
package bluetooth2;

public interface ScanStarter {
    boolean startScan(final DiscoveryListener listener);
}
