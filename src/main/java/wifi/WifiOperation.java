/*
 * Names the kind of Wi-Fi change: add, update, delete, or unknown.
 */
package wifi;

public enum WifiOperation {
    WIFI_UNKNOWN,
    WIFI_ADD,
    WIFI_UPDATE,
    WIFI_DELETE
}
