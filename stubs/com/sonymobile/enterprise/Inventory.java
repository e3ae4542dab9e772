// Stand-in for Sony's enterprise inventory API, which only Sony devices carry: with no service behind it, nothing is known.
package com.sonymobile.enterprise;

import android.content.ComponentName;
import android.content.Context;

public class Inventory {
    /** The status the agent reads as "could not be checked". */
    private static final int ROOTING_STATUS_UNKNOWN = 0;

    public Inventory(Context context) {
    }

    public int getRootingStatus(ComponentName admin) {
        return ROOTING_STATUS_UNKNOWN;
    }

    /** The device's EAS id, none without a Sony device (a test may give one). */
    public static String easDeviceId = "";

    public String getEasDeviceId() {
        return easDeviceId;
    }
}
