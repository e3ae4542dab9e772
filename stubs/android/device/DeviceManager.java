// Stand-in for Urovo's device manager, which only Urovo devices carry in their framework: no device id is known here, and no lock screen stands behind it.
package android.device;

public class DeviceManager {

    public String getDeviceId() {
        return null;
    }

    public void saveLockPassword(String password, int flags) {
    }

    public void clearLock() {
    }
}
