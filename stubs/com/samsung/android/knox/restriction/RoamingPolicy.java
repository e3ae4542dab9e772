// Stand-in for the Samsung Knox SDK, which no registry serves: a device without the Knox service; what is set here is kept in memory and read back.
package com.samsung.android.knox.restriction;

/** Roaming data, push and sync start enabled. */
public class RoamingPolicy {

    private volatile boolean roamingData = true;
    private volatile boolean roamingPush = true;
    private volatile boolean roamingSync = true;

    public void setRoamingData(boolean enable) {
        roamingData = enable;
    }

    public boolean isRoamingDataEnabled() {
        return roamingData;
    }

    public void setRoamingPush(boolean enable) {
        roamingPush = enable;
    }

    public boolean isRoamingPushEnabled() {
        return roamingPush;
    }

    public void setRoamingSync(boolean enable) {
        roamingSync = enable;
    }

    public boolean isRoamingSyncEnabled() {
        return roamingSync;
    }
}
