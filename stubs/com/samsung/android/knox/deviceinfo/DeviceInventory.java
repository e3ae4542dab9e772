// Stand-in for the Samsung Knox SDK, which no registry serves: a device without the Knox service; what is set here is kept in memory and read back.
package com.samsung.android.knox.deviceinfo;

import android.os.Build;

/** Answers from the platform where it has the figure; call counters start at zero, and there is no external card (-1). */
public class DeviceInventory {

    private static final long NO_EXTERNAL_STORAGE = -1;

    public String getSerialNumber() {
        return Build.SERIAL;
    }

    /** The carrier sales code is the vendor's; the stand-in has none. */
    public String getSalesCode() {
        return "";
    }

    public int getSuccessCallsCount() {
        return 0;
    }

    public int getMissedCallsCount() {
        return 0;
    }

    public int getDroppedCallsCount() {
        return 0;
    }

    public long getTotalCapacityExternal() {
        return NO_EXTERNAL_STORAGE;
    }

    public long getAvailableCapacityExternal() {
        return NO_EXTERNAL_STORAGE;
    }
}
