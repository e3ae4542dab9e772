// Stand-in for the Samsung Knox SDK, which no registry serves: a device without the Knox service; what is set here is kept in memory and read back.
package com.samsung.android.knox.location;

/** GPS starts on, and the user may switch it. */
public class LocationPolicy {

    private volatile boolean gpsOn = true;
    private volatile boolean gpsStateChangeAllowed = true;

    public boolean startGPS(boolean start) {
        gpsOn = start;
        return true;
    }

    public boolean isGPSOn() {
        return gpsOn;
    }

    public boolean setGPSStateChangeAllowed(boolean allow) {
        gpsStateChangeAllowed = allow;
        return true;
    }

    public boolean isGPSStateChangeAllowed() {
        return gpsStateChangeAllowed;
    }
}
