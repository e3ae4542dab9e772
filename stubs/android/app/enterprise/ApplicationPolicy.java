// Stand-in for the Samsung SAFE SDK (android.app.enterprise), which no registry serves: a device without the vendor's service; what is set here is kept in memory and read back.
package android.app.enterprise;

import android.os.ParcelFileDescriptor;

/** Backing up and restoring app data need the vendor's service and are refused; no app is reported as installed by the administrator. */
public class ApplicationPolicy {

    private static final int ERROR_NOT_SUPPORTED = -1;

    public int backupApplicationData(String packageName, ParcelFileDescriptor destination) {
        return ERROR_NOT_SUPPORTED;
    }

    public int restoreApplicationData(String packageName, ParcelFileDescriptor source) {
        return ERROR_NOT_SUPPORTED;
    }

    public ManagedAppInfo[] getManagedApplicationStatus(String packageName) {
        return new ManagedAppInfo[0];
    }
}
