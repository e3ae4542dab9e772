/*
 * Adapts an Android ScanResult to WifiInfo2: the name is the SSID, the value is the signal level
 * in dBm, and the description is the capabilities string.
 */
package wifi;

import android.net.wifi.ScanResult;

public class ScanResultWrapper implements WifiInfo2 {
    private final ScanResult scanResult;

    public ScanResultWrapper(ScanResult scanResult) {
        this.scanResult = scanResult;
    }

    @Override
    public String getName() {
        return scanResult.SSID;
    }

    @Override
    public int getValue() {
        return scanResult.level;
    }

    @Override
    public String getDescription() {
        return scanResult.capabilities;
    }
}
