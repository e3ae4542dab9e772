/*
 * Exposes the network state reported by an injected ConnectivityState as rows of a device-info
 * cursor. Each query calls seventeen getters on that one object in a fixed order and stores each
 * result under a constant key, so values are read at query time and nothing is kept between calls.
 */
package net.quaritor.securecontentlibrary;

import android.database.Cursor;
import android.database.MatrixCursor;

import com.google.inject.Inject;

import app.netinfo.ConnectivityState;

public class NetworkInfoProvider extends InfoCursorProvider {

    private static final String networkMacAddress = "networkMacAddress";
    private static final String bluetoothMacAddress = "bluetoothMacAddress";
    private static final String isWifiEnabled = "isWifiEnabled";
    private static final String isWifiApEnabled = "isWifiApEnabled";
    private static final String activeWifiMacAddress = "activeWifiMacAddress";
    private static final String operatorName = "operatorName";
    private static final String isNetworkAvailable = "isNetworkAvailable";
    private static final String isNetworkMetered = "isNetworkMetered";
    private static final String connectionType = "connectionType";
    private static final String ipAddressType = "ipAddressType";
    private static final String allLocalActiveIpAddresses = "allLocalActiveIpAddresses";
    private static final String rssi = "rssi";
    private static final String hostName = "hostName";
    private static final String wifiFrequency = "wifiFrequency";
    private static final String ssid = "ssid";
    private static final String bssid = "bssid";
    private static final String macAddress = "macAddress";


    @Inject
    private ConnectivityState networkInfo;

    @Override
    public Cursor queryCursor(String selection, String[] selectionArgs) {
        // Rows are appended in the order written here, not in the order the key constants are
        // declared, so a consumer should look rows up by key rather than by position.
        MatrixCursor cursor = newDeviceInfoCursor();

        addKeyValueRow(cursor, activeWifiMacAddress, networkInfo.getOperatorName());
        // Values go into the cursor as objects without conversion; MatrixCursor.getString returns
        // toString() of the stored object, or null for null, so a map or boolean comes back in its
        // string form.
        addKeyValueRow(cursor, allLocalActiveIpAddresses, networkInfo.getNetworkMap());
        addKeyValueRow(cursor, bluetoothMacAddress, networkInfo.getBluetoothMacAddress());
        addKeyValueRow(cursor, connectionType, networkInfo.getConnectionType());
        addKeyValueRow(cursor, hostName, networkInfo.getHostName());
        addKeyValueRow(cursor, ipAddressType, networkInfo.getSignalStrength());
        addKeyValueRow(cursor, networkMacAddress, networkInfo.getCarrierName());
        addKeyValueRow(cursor, operatorName, networkInfo.getDeviceId());
        addKeyValueRow(cursor, bssid, networkInfo.getSubscriberId());
        addKeyValueRow(cursor, macAddress, networkInfo.getMacAddress());
        addKeyValueRow(cursor, rssi, networkInfo.getRadioType());
        addKeyValueRow(cursor, ssid, networkInfo.getNetworkName());
        addKeyValueRow(cursor, wifiFrequency, networkInfo.getDataState());
        // The last four rows hold the results of the is-methods as stored objects; none is turned
        // into "true"/"false" strings the way DeviceIdentityProvider does.
        addKeyValueRow(cursor, isNetworkAvailable, networkInfo.isNetworkAvailable());
        addKeyValueRow(cursor, isNetworkMetered, networkInfo.isVpnActive());
        addKeyValueRow(cursor, isWifiEnabled, networkInfo.isWifiEnabled());
        addKeyValueRow(cursor, isWifiApEnabled, networkInfo.isWifiApEnabled());

        return cursor;
    }
}
