package provider;

import android.content.Context;
import android.database.Cursor;

import app.provider.BluetoothDiscoveryBroadcaster;
import app.provider.WifiOperationHandler;

import bluetooth2.ScanStarter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves the Bluetooth configuration provider's operations for the app that asked.
 * "start_scan" (the Wi-Fi provider's name for its scan) starts a device scan whose found devices
 * and end go to that app as broadcasts (BluetoothDiscoveryBroadcaster); the answer is the Wi-Fi
 * provider's one-row boolean result. Other names answer null, as the Wi-Fi provider's do.
 */
public class BluetoothConfigHelper {
    private static final Logger LOGGER = LoggerFactory.getLogger(BluetoothConfigHelper.class);
    private static final String startScanOp = "start_scan";

    private final Context context;
    private final ScanStarter scanStarter;

    public BluetoothConfigHelper(Context context, ScanStarter scanStarter) {
        this.context = context;
        this.scanStarter = scanStarter;
    }

    public Cursor query(String operationName, String callerPackage) {
        if (startScanOp.equals(operationName)) {
            boolean started = scanStarter.startScan(new BluetoothDiscoveryBroadcaster(context, callerPackage));
            return WifiOperationHandler.cursorFactory.booleanCursor(started);
        }
        LOGGER.error("path not found: {}", operationName);
        return null;
    }
}
