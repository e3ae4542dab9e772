// Stand-in for the Samsung SAFE SDK (android.app.enterprise), which no registry serves: a device without the vendor's service; what is set here is kept in memory and read back.
package android.app.enterprise;

/** No password starts required to switch Bluetooth on. */
public class BluetoothPolicy {

    private volatile boolean requiredPasswordForEnable;

    public boolean setRequiredPasswordForEnable(boolean required) {
        requiredPasswordForEnable = required;
        return true;
    }

    public boolean isRequiredPasswordForEnable() {
        return requiredPasswordForEnable;
    }
}
