// Stand-in for the Samsung Knox SDK, which no registry serves: a device without the Knox service; what is set here is kept in memory and read back.
package com.samsung.android.knox.devicesecurity;

import android.content.ComponentName;

/** Storage starts unencrypted; wiping needs the vendor's service and does nothing here. */
public class DeviceSecurityPolicy {

    private volatile boolean internalStorageEncrypted;
    private volatile boolean externalStorageEncrypted;

    public void setInternalStorageEncryption(boolean encrypt) {
        internalStorageEncrypted = encrypt;
    }

    public boolean isInternalStorageEncrypted() {
        return internalStorageEncrypted;
    }

    public void setExternalStorageEncryption(boolean encrypt) {
        externalStorageEncrypted = encrypt;
    }

    public boolean isExternalStorageEncrypted() {
        return externalStorageEncrypted;
    }

    /** Requiring encryption is enforced by the platform, which the stand-in has not: accepted and not kept. */
    public void setRequireDeviceEncryption(ComponentName admin, boolean require) {
    }

    public void setRequireStorageCardEncryption(ComponentName admin, boolean require) {
    }

    public void wipeDevice(int flags) {
    }
}
